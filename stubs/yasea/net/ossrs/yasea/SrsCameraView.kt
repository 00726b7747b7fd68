// Stand-in for the yasea streaming library (net.ossrs.yasea, a customised fork; not served): the
// view showing the camera preview (here the plain android.hardware.Camera preview, no encoder).
package net.ossrs.yasea

import android.content.Context
import android.hardware.Camera
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.view.SurfaceView

@Suppress("DEPRECATION")
open class SrsCameraView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : SurfaceView(context, attrs), SurfaceHolder.Callback {

    var cameraId: Int = 0

    private var previewWidth = 0
    private var previewHeight = 0
    private var camera: Camera? = null
    private var surfaceReady = false

    init {
        holder.addCallback(this)
    }

    /** The preview size wanted; the camera's closest supported size is used. */
    fun setPreviewResolution(width: Int, height: Int) {
        previewWidth = width
        previewHeight = height
    }

    /** Opens the camera and shows its preview here once the surface exists. */
    open fun startCamera() {
        if (camera != null) return
        camera = Camera.open(cameraId).also { showPreview(it) }
    }

    open fun stopCamera() {
        camera?.let {
            it.stopPreview()
            it.release()
        }
        camera = null
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        surfaceReady = true
        camera?.let { showPreview(it) }
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        surfaceReady = false
        camera?.stopPreview()
    }

    private fun showPreview(camera: Camera) {
        if (!surfaceReady) return
        if (previewWidth > 0 && previewHeight > 0) {
            val parameters = camera.parameters
            // Camera sizes are landscape; the wanted size may be given either way round.
            val longSide = maxOf(previewWidth, previewHeight)
            val shortSide = minOf(previewWidth, previewHeight)
            parameters.supportedPreviewSizes?.minByOrNull {
                Math.abs(it.width - longSide) + Math.abs(it.height - shortSide)
            }?.let {
                parameters.setPreviewSize(it.width, it.height)
                camera.parameters = parameters
            }
        }
        camera.setPreviewDisplay(holder)
        camera.startPreview()
    }
}
