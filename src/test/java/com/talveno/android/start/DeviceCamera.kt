// The device's back camera, as CameraX sees it: the host hands the real CameraX (ProcessCameraProvider) a
// camera of its own through CameraXConfig (its camera factory, stream sizes and use-case defaults), since
// Robolectric has no camera hardware. The camera opens and binds as a phone's does; its preview draws nothing,
// and a still capture (ImageCapture.takePicture) shoots the picture last given with `picture <file>` (a plain
// grey picture when none was), at the stream's size, which CameraX then saves as it does on a phone.
package com.talveno.android.start

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.Rect
import android.os.Looper
import android.util.Range
import android.util.Size
import android.view.Surface
import androidx.camera.core.CameraIdentifier
import androidx.camera.core.CameraInfo
import androidx.camera.core.CameraSelector
import androidx.camera.core.CameraState
import androidx.camera.core.CameraXConfig
import androidx.camera.core.DynamicRange
import androidx.camera.core.ExposureState
import androidx.camera.core.FocusMeteringAction
import androidx.camera.core.FocusMeteringResult
import androidx.camera.core.ImageInfo
import androidx.camera.core.ImageProxy
import androidx.camera.core.ImageReaderProxyProvider
import androidx.camera.core.ImmutableImageInfo
import androidx.camera.core.TorchState
import androidx.camera.core.UseCase
import androidx.camera.core.ZoomState
import androidx.camera.core.concurrent.CameraCoordinator
import androidx.camera.core.impl.AttachedSurfaceInfo
import androidx.camera.core.impl.CameraCaptureCallback
import androidx.camera.core.impl.CameraCaptureResult
import androidx.camera.core.impl.CameraControlInternal
import androidx.camera.core.impl.CameraDeviceSurfaceManager
import androidx.camera.core.impl.CameraFactory
import androidx.camera.core.impl.CameraInfoInternal
import androidx.camera.core.impl.CameraInternal
import androidx.camera.core.impl.CaptureConfig
import androidx.camera.core.impl.Config
import androidx.camera.core.impl.ConstantObservable
import androidx.camera.core.impl.EncoderProfilesProvider
import androidx.camera.core.impl.ImageCaptureConfig
import androidx.camera.core.impl.ImageReaderProxy
import androidx.camera.core.impl.LiveDataObservable
import androidx.camera.core.impl.MutableOptionsBundle
import androidx.camera.core.impl.Observable
import androidx.camera.core.impl.OptionsBundle
import androidx.camera.core.impl.Quirks
import androidx.camera.core.impl.SessionConfig
import androidx.camera.core.impl.StreamSpec
import androidx.camera.core.impl.StreamUseCase
import androidx.camera.core.impl.SurfaceConfig
import androidx.camera.core.impl.SurfaceStreamSpecQueryResult
import androidx.camera.core.impl.TagBundle
import androidx.camera.core.impl.Timebase
import androidx.camera.core.impl.UseCaseConfig
import androidx.camera.core.impl.UseCaseConfigFactory
import androidx.camera.core.impl.utils.CameraOrientationUtil
import androidx.camera.core.impl.utils.futures.Futures
import androidx.camera.core.internal.ImmutableZoomState
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.common.util.concurrent.ListenableFuture
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import java.util.concurrent.Executor

/**
 * Holds one Camera, one reader registry and the picture for the whole test; every Factory,
 * UseCaseDefaults and shutter call CameraX makes after setUp reaches these same objects, so a
 * picture set at any time is used by the next capture.
 */
class DeviceCamera {

    /** The picture the camera sees (the last `picture <file>`); none: a plain grey picture. */
    var picture: File? = null

    /** Whether an app has the camera open now. */
    var open = false
        /**
         * Only Camera.open and Camera.close change it, and they run when use cases are attached or
         * detached, so a test can read it but not force it.
         */
        private set

    /**
     * Filled by UseCaseDefaults' reader provider on CameraX's threads and searched by the shutter,
     * so every access locks the list; a Reader takes itself out when closed, and later captures
     * then skip its surface.
     */
    private val readers = ArrayList<Reader>()  // the still-capture streams CameraX opened on the camera
    /**
     * The only camera: Factory returns it for any id, so attach, detach and open state carry over
     * between calls.
     */
    private val camera = Camera()

    /** Before the app starts: CameraX, which keeps its setup for the process, is given this device's camera. */
    fun setUp() {
        // shutdown returns a future that is waited for below; configureInstance follows only once
        // it is done or the wait has run out.
        val shutdown = ProcessCameraProvider.shutdown()  // the last app's (one JVM, one app after another)
        val end = System.currentTimeMillis() + 5000
        // Shutdown work posted to Robolectric's paused main looper runs only when the looper is
        // idled, so the loop idles it and sleeps 5 ms to let other threads move; after 5000 ms it
        // stops waiting and configures anyway.
        while (!shutdown.isDone && System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(5) }
        // The providers ignore their arguments and build fresh objects each time; only the
        // Factory's camera is shared.
        ProcessCameraProvider.configureInstance(CameraXConfig.Builder()
            .setCameraFactoryProvider { _, _, _, _, _, _ -> Factory() }
            .setDeviceSurfaceManagerProvider { _, _, _ -> Streams() }
            .setUseCaseConfigFactoryProvider { UseCaseDefaults() }
            .build())
    }

    /** The frame the lens takes: the picture given, scaled to cover [size] and cut to it, as JPEG. */
    private fun shoot(size: Size): ByteArray {
        // The bitmap is exactly the stream's size, so the JPEG's dimensions match the width and
        // height its Reader reports.
        val frame = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(frame)
        // decodeFile gives null for a file it cannot read or decode, so such a file yields the
        // grey frame, as no file does.
        val seen = picture?.let { BitmapFactory.decodeFile(it.path) }
        if (seen == null) canvas.drawColor(Color.LTGRAY) else {
            // Taking the larger ratio makes the picture cover the frame, cutting the overflow
            // evenly on both sides. Example: frame 1080x1440, picture 2000x2000; ratios 0.54 and
            // 0.72, scale 0.72, source 1500x2000 at left 250, top 0, stretched onto the whole
            // frame.
            val scale = maxOf(size.width.toFloat() / seen.width, size.height.toFloat() / seen.height)
            val (w, h) = (size.width / scale).toInt() to (size.height / scale).toInt()
            val left = (seen.width - w) / 2
            val top = (seen.height - h) / 2
            canvas.drawBitmap(seen, Rect(left, top, left + w, top + h), Rect(0, 0, size.width, size.height), null)
        }
        // Quality 90; the bytes are the whole JPEG file that Frame hands on.
        return ByteArrayOutputStream().also { frame.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
    }

    /**
     * Reports "0" as the only camera, both as available and as present.
     */
    private inner class Factory : CameraFactory {
        private val coordinator = Coordinator()
        /**
         * The id is not checked: any id yields the one camera.
         */
        override fun getCamera(cameraId: String): CameraInternal = camera
        override fun getAvailableCameraIds(): Set<String> = setOf(ID)
        override fun getCameraCoordinator(): CameraCoordinator = coordinator
        override fun getCameraManager(): Any? = null
        override fun getCameraPresenceSource(): Observable<List<CameraIdentifier>> = ConstantObservable.withValue(listOf(CameraIdentifier.create(ID)))
        override fun onCameraIdsUpdated(cameraIds: List<String>) = Unit
    }

    /**
     * Holds the operating mode and active cameras only in memory; there are no concurrent pairs,
     * and listeners are never stored or called.
     */
    private class Coordinator : CameraCoordinator {
        private var mode = CameraCoordinator.CAMERA_OPERATING_MODE_UNSPECIFIED
        private var active = emptyList<CameraInfo>()
        override fun getConcurrentCameraSelectors(): List<List<CameraSelector>> = emptyList()
        override fun getActiveConcurrentCameraInfos(): List<CameraInfo> = active
        override fun setActiveConcurrentCameraInfos(cameraInfos: List<CameraInfo>) { active = cameraInfos }
        override fun getPairedConcurrentCameraId(cameraId: String): String? = null
        override fun getCameraOperatingMode() = mode
        override fun setCameraOperatingMode(cameraOperatingMode: Int) { mode = cameraOperatingMode }
        override fun addListener(listener: CameraCoordinator.ConcurrentCameraModeListener) = Unit
        override fun removeListener(listener: CameraCoordinator.ConcurrentCameraModeListener) = Unit
        override fun shutdown() = Unit
        override fun onCamerasUpdated(cameraIds: List<String>) = Unit
    }

    /** Each use case gets the size CameraX chose first of those the camera makes. */
    private class Streams : CameraDeviceSurfaceManager {
        /**
         * Every format is classed at PREVIEW size, whatever size was asked for.
         */
        override fun transformSurfaceConfig(cameraMode: Int, cameraId: String, imageFormat: Int, size: Size, streamUseCase: StreamUseCase): SurfaceConfig =
            SurfaceConfig.create(SurfaceConfig.getConfigType(imageFormat), SurfaceConfig.ConfigSize.PREVIEW)

        /**
         * Each new use case gets the first size of its own list, or 1080x1440 (the first of SIZES)
         * when that list is empty; surfaces already attached keep their size; all streams run at a
         * fixed 30 fps, which is also given as the maximum frame rate.
         */
        override fun getSuggestedStreamSpecs(cameraMode: Int, cameraId: String, existingSurfaces: List<AttachedSurfaceInfo>,
                                             newUseCaseConfigsSupportedSizeMap: Map<UseCaseConfig<*>, List<Size>>, isPreviewStabilizationOn: Boolean,
                                             hasVideoCapture: Boolean, isFeatureComboInvocation: Boolean, findMaxSupportedFrameRate: Boolean) =
            SurfaceStreamSpecQueryResult(newUseCaseConfigsSupportedSizeMap.mapValues { (_, sizes) ->
                StreamSpec.builder(sizes.firstOrNull() ?: SIZES.first()).setExpectedFrameRateRange(FPS).build()
            }, existingSurfaces.associateWith { StreamSpec.builder(it.size).setExpectedFrameRateRange(FPS).build() }, FPS.upper)

        override fun onCamerasUpdated(cameraIds: List<String>) = Unit
    }

    /** The defaults of each use case on this camera: still captures come to the host's streams. */
    private inner class UseCaseDefaults : UseCaseConfigFactory {
        /**
         * The unpackers do nothing, so use case options are never turned into session or capture
         * settings; only image capture receives the reader provider, so ImageCapture reads from a
         * Reader, which is registered in readers at once so the shutter can find it by its
         * surface.
         */
        override fun getConfig(captureType: UseCaseConfigFactory.CaptureType, captureMode: Int): Config {
            val config = MutableOptionsBundle.create()
            config.insertOption(UseCaseConfig.OPTION_SESSION_CONFIG_UNPACKER, SessionConfig.OptionUnpacker { _, _, _ -> })
            config.insertOption(UseCaseConfig.OPTION_CAPTURE_CONFIG_UNPACKER, CaptureConfig.OptionUnpacker { _, _ -> })
            if (captureType == UseCaseConfigFactory.CaptureType.IMAGE_CAPTURE)
                config.insertOption(ImageCaptureConfig.OPTION_IMAGE_READER_PROXY_PROVIDER,
                    ImageReaderProxyProvider { width, height, format, queueDepth, _ -> Reader(width, height, format, queueDepth).also { synchronized(readers) { readers += it } } })
            return OptionsBundle.from(config)
        }
    }

    /** A still-capture stream: the frames shot into it wait to be taken. */
    private inner class Reader(private val width: Int, private val height: Int, private val format: Int, private val depth: Int) : ImageReaderProxy {
        /**
         * Never drawn into: it serves only as the key the shutter matches with ===.
         */
        private val output = Surface()
        /**
         * Filled by the shutter thread, drained by CameraX, hence the lock on each use.
         */
        private val frames = ArrayDeque<ImageProxy>()
        private var listener: Pair<ImageReaderProxy.OnImageAvailableListener, Executor>? = null

        /**
         * The frame is queued before the listener is told, so the callback can always acquire it;
         * with no listener set, it waits in the queue until acquired.
         */
        fun deliver(frame: ImageProxy) {
            synchronized(frames) { frames.addLast(frame) }
            listener?.let { (l, executor) -> executor.execute { l.onImageAvailable(this) } }
        }

        /**
         * Gives the newest frame and closes and drops all older ones, emptying the queue. Example:
         * queue A, B, C gives C; A and B are closed; an empty queue gives null.
         */
        override fun acquireLatestImage(): ImageProxy? = synchronized(frames) { frames.lastOrNull()?.also { last -> frames.filter { it !== last }.forEach { it.close() }; frames.clear() } }
        /**
         * Oldest first; null when the queue is empty.
         */
        override fun acquireNextImage(): ImageProxy? = synchronized(frames) { frames.removeFirstOrNull() }
        /**
         * Leaves the registry first, so no capture can deliver to it afterwards, then discards
         * frames still queued.
         */
        override fun close() { synchronized(readers) { readers.remove(this) }; synchronized(frames) { frames.clear() } }
        override fun getHeight() = height
        override fun getWidth() = width
        override fun getImageFormat() = format
        override fun getMaxImages() = depth
        override fun getSurface(): Surface = output
        override fun setOnImageAvailableListener(listener: ImageReaderProxy.OnImageAvailableListener, executor: Executor) { this.listener = listener to executor }
        override fun clearOnImageAvailableListener() { listener = null }
    }

    /** A JPEG frame, as the camera's still stream gives it. */
    private class Frame(private val jpeg: ByteArray, private val width: Int, private val height: Int, private val info: ImageInfo) : ImageProxy {
        /**
         * Starts as the whole frame; setting null restores that.
         */
        private var crop = Rect(0, 0, width, height)
        /**
         * Nothing to free: the bytes live only in jpeg.
         */
        override fun close() = Unit
        override fun getCropRect() = crop
        override fun setCropRect(rect: Rect?) { crop = rect ?: Rect(0, 0, width, height) }
        override fun getFormat() = ImageFormat.JPEG
        override fun getHeight() = height
        override fun getWidth() = width
        /**
         * A single plane carries the whole JPEG; the strides are 0 as JPEG bytes have no pixel
         * layout, and each getBuffer call wraps the array anew, starting at position 0.
         */
        override fun getPlanes(): Array<ImageProxy.PlaneProxy> = arrayOf(object : ImageProxy.PlaneProxy {
            override fun getRowStride() = 0
            override fun getPixelStride() = 0
            override fun getBuffer(): ByteBuffer = ByteBuffer.wrap(jpeg)
        })
        override fun getImageInfo() = info
        override fun getImage(): android.media.Image? = null
    }

    private inner class Camera : CameraInternal {
        /**
         * Starts CLOSED; posted values reach observers later, not during the call.
         */
        private val state = LiveDataObservable<CameraInternal.State>().apply { postValue(CameraInternal.State.CLOSED) }
        /**
         * A set, so attaching a use case twice counts it once; insertion order is kept.
         */
        private val attached = LinkedHashSet<UseCase>()
        private val info = Info()
        private val control = Control()

        /**
         * Flips the outer flag and posts to both the internal state and the public CameraState in
         * Info, which apps observe.
         */
        override fun open() { open = true; state.postValue(CameraInternal.State.OPEN); info.state.postValue(CameraState.create(CameraState.Type.OPEN)) }
        override fun close() { open = false; state.postValue(CameraInternal.State.CLOSED); info.state.postValue(CameraState.create(CameraState.Type.CLOSED)) }
        override fun release(): ListenableFuture<Void> = Futures.immediateFuture(null)
        override fun getCameraState(): Observable<CameraInternal.State> = state
        /**
         * Each use case's session starts and its control is marked ready before the camera opens;
         * an empty call with nothing attached leaves the camera closed.
         */
        override fun attachUseCases(useCases: Collection<UseCase>) {
            attached += useCases
            useCases.forEach { it.onSessionStart(); it.onCameraControlReady() }
            if (attached.isNotEmpty()) open()
        }
        /**
         * Detaching the last use case closes the camera; a use case never attached still gets
         * onSessionStop.
         */
        override fun detachUseCases(useCases: Collection<UseCase>) {
            attached -= useCases.toSet()
            useCases.forEach { it.onSessionStop() }
            if (attached.isEmpty()) close()
        }
        override fun getCameraControlInternal(): CameraControlInternal = control
        override fun getCameraInfoInternal(): CameraInfoInternal = info
        override fun onUseCaseActive(useCase: UseCase) = Unit
        override fun onUseCaseInactive(useCase: UseCase) = Unit
        override fun onUseCaseUpdated(useCase: UseCase) = Unit
        override fun onUseCaseReset(useCase: UseCase) = Unit
    }

    private class Info : CameraInfoInternal {
        /**
         * Shared with Camera, which posts OPEN and CLOSED into it.
         */
        val state = MutableLiveData(CameraState.create(CameraState.Type.CLOSED))
        override fun getCameraId() = ID
        override fun getLensFacing() = CameraSelector.LENS_FACING_BACK
        override fun getCameraCharacteristics(): Any? = null
        override fun getPhysicalCameraCharacteristics(physicalCameraId: String): Any? = null
        override fun addSessionCaptureCallback(executor: Executor, callback: CameraCaptureCallback) = Unit
        override fun removeSessionCaptureCallback(callback: CameraCaptureCallback) = Unit
        override fun getCameraQuirks() = Quirks(emptyList())
        override fun getEncoderProfilesProvider(): EncoderProfilesProvider = EncoderProfilesProvider.EMPTY
        override fun getTimebase() = Timebase.UPTIME
        override fun getSupportedOutputFormats(): Set<Int> = setOf(ImageFormat.JPEG, ImageFormat.PRIVATE, ImageFormat.YUV_420_888)
        /**
         * Every format gets the same eight sizes, in the order of SIZES.
         */
        override fun getSupportedResolutions(format: Int): List<Size> = SIZES
        override fun getSupportedHighResolutions(format: Int): List<Size> = emptyList()
        override fun getSupportedDynamicRanges(): Set<DynamicRange> = setOf(DynamicRange.SDR)
        override fun isHighSpeedSupported() = false
        override fun getSupportedHighSpeedFrameRateRanges(): Set<Range<Int>> = emptySet()
        override fun getSupportedHighSpeedFrameRateRangesFor(size: Size): Set<Range<Int>> = emptySet()
        override fun getSupportedHighSpeedResolutions(): List<Size> = emptyList()
        override fun getSupportedHighSpeedResolutionsFor(fpsRange: Range<Int>): List<Size> = emptyList()
        /**
         * The sensor is taken as the first size, 1080x1440.
         */
        override fun getSensorRect() = Rect(0, 0, SIZES.first().width, SIZES.first().height)
        override fun isPreviewStabilizationSupported() = false
        override fun isVideoStabilizationSupported() = false
        override fun getSensorRotationDegrees() = SENSOR_DEGREES
        /**
         * Turns a Surface rotation constant into degrees, then relates it to the 0° sensor as for
         * a back-facing lens.
         */
        override fun getSensorRotationDegrees(relativeRotation: Int) =
            CameraOrientationUtil.getRelativeImageRotation(CameraOrientationUtil.surfaceRotationToDegrees(relativeRotation), SENSOR_DEGREES, true)
        override fun hasFlashUnit() = true
        /**
         * A new LiveData on each call, so the torch always reads OFF whatever enableTorch was
         * given.
         */
        override fun getTorchState(): LiveData<Int> = MutableLiveData(TorchState.OFF)
        /**
         * Zoom is fixed: ratio 1 within 1 to 1, linear zoom 0.
         */
        override fun getZoomState(): LiveData<ZoomState> = MutableLiveData(ImmutableZoomState.create(1f, 1f, 1f, 0f))
        /**
         * Exposure compensation is reported unsupported, with range 0 to 0 and step 0.
         */
        override fun getExposureState(): ExposureState = object : ExposureState {
            override fun getExposureCompensationIndex() = 0
            override fun getExposureCompensationRange() = Range(0, 0)
            override fun getExposureCompensationStep() = android.util.Rational.ZERO
            override fun isExposureCompensationSupported() = false
        }
        override fun getCameraState(): LiveData<CameraState> = state
        override fun getImplementationType() = CameraInfo.IMPLEMENTATION_TYPE_CAMERA2
    }

    private inner class Control : CameraControlInternal {
        /**
         * Only kept for getFlashMode; captures ignore it.
         */
        private var flash = androidx.camera.core.ImageCapture.FLASH_MODE_OFF
        private var zslDisabled = false
        /**
         * Collects options passed to addInteropConfig until clearInteropConfig removes them.
         */
        private val interop = MutableOptionsBundle.create()

        /** The shutter: each capture's frame goes to its stream, with the camera's callbacks around it, as a camera's result comes. */
        override fun submitStillCaptureRequests(captureConfigs: List<CaptureConfig>, captureMode: Int, flashType: Int): ListenableFuture<List<Void?>> {
            // Each config runs in turn on the caller's thread: started callbacks, then a frame for
            // each matching surface, then completed callbacks.
            for (config in captureConfigs) {
                config.cameraCaptureCallbacks.forEach { it.onCaptureStarted(config.id) }
                for (output in config.surfaces) {
                    // Waits on the surface future for the actual Surface to compare.
                    val surface = output.surface.get()
                    // The newest Reader holding that Surface wins; a surface with no Reader, such
                    // as the preview's, gets no frame.
                    val reader = synchronized(readers) { readers.lastOrNull { it.getSurface() === surface } } ?: continue
                    val size = Size(reader.width, reader.height)
                    // The request's tags travel with the frame so ImageCapture can match it to its
                    // request; rotation 0 agrees with SENSOR_DEGREES.
                    val info = ImmutableImageInfo.create(config.tagBundle ?: TagBundle.emptyBundle(), System.nanoTime(), 0, android.graphics.Matrix(), 0)
                    // Shot at the Reader's own size, so the JPEG agrees with what the stream
                    // reports.
                    reader.deliver(Frame(shoot(size), size.width, size.height, info))
                }
                // An empty result: no metadata reaches CameraX.
                config.cameraCaptureCallbacks.forEach { it.onCaptureCompleted(config.id, CameraCaptureResult.EmptyCameraCaptureResult.create()) }
            }
            // Already done when returned: one null for each config.
            return Futures.immediateFuture(captureConfigs.map { null })
        }

        override fun getFlashMode() = flash
        override fun setFlashMode(flashMode: Int) { flash = flashMode }
        override fun addZslConfig(sessionConfigBuilder: SessionConfig.Builder) = Unit
        override fun clearZslConfig() = Unit
        override fun setZslDisabledByUserCaseConfig(disabled: Boolean) { zslDisabled = disabled }
        override fun isZslDisabledByByUserCaseConfig() = zslDisabled
        override fun getSessionConfig(): SessionConfig = SessionConfig.defaultEmptySessionConfig()
        override fun addInteropConfig(config: Config) { config.listOptions().forEach { @Suppress("UNCHECKED_CAST") interop.insertOption(it as Config.Option<Any?>, config.retrieveOption(it)) } }
        /**
         * Copies the options into a list first, so the bundle is not changed while its own listing
         * is being iterated.
         */
        override fun clearInteropConfig() { interop.listOptions().toList().forEach { interop.removeOption(it) } }
        override fun getInteropConfig(): Config = interop
        override fun enableTorch(torch: Boolean): ListenableFuture<Void> = Futures.immediateFuture(null)
        /**
         * Reports focus achieved at once, without using the action.
         */
        override fun startFocusAndMetering(action: FocusMeteringAction): ListenableFuture<FocusMeteringResult> = Futures.immediateFuture(FocusMeteringResult.create(true))
        override fun cancelFocusAndMetering(): ListenableFuture<Void> = Futures.immediateFuture(null)
        override fun setZoomRatio(ratio: Float): ListenableFuture<Void> = Futures.immediateFuture(null)
        override fun setLinearZoom(linearZoom: Float): ListenableFuture<Void> = Futures.immediateFuture(null)
        /**
         * Echoes the index it was given, although the exposure state stays at 0.
         */
        override fun setExposureCompensationIndex(value: Int): ListenableFuture<Int> = Futures.immediateFuture(value)
    }

    private companion object {
        /**
         * The one camera id used by Factory, Info and the presence source.
         */
        const val ID = "0"
        const val SENSOR_DEGREES = 0  // the sensor lies as the screen stands: frames come upright
        /**
         * Order matters: the first size is the fallback stream size and the sensor size; each size
         * appears in portrait and landscape.
         */
        val SIZES = listOf(Size(1080, 1440), Size(1440, 1080), Size(1080, 1920), Size(1920, 1080), Size(720, 960), Size(960, 720), Size(480, 640), Size(640, 480))
        /**
         * A fixed 30 fps for every stream, also the maximum reported.
         */
        val FPS = Range(30, 30)
    }
}
