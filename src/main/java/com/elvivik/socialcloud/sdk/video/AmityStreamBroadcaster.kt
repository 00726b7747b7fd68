/*
 * Drives a camera preview and RTMP publishing through an SrsPublisher, using use cases to create,
 * fetch or dispose the backend stream whose broadcasting URL it publishes to. Backend calls run on
 * the io scheduler and deliver their results on the main thread, where broadcasterData is stored
 * and publishing starts. Failures become ERROR events on the publisher's status subject, which
 * getStateFlowable exposes. Builder sets up the publisher, applies the configuration, and then
 * attaches an RTMP listener that holds the broadcaster itself.
 */
package com.elvivik.socialcloud.sdk.video

import android.hardware.Camera

import com.elvivik.github.faucamp.simplertmp.RtmpHandler
import com.elvivik.socialcloud.sdk.video.domain.CreateVideoStreamingUC
import com.elvivik.socialcloud.sdk.video.domain.DisposeVideoStreamingUC
import com.elvivik.socialcloud.sdk.video.domain.GetVideoStreamingUC
import com.elvivik.socialcloud.sdk.video.listener.DefaultEncodeHandlerListener
import com.elvivik.socialcloud.sdk.video.listener.DefaultRecordHandlerListener
import com.elvivik.socialcloud.sdk.video.listener.EkoRtmpListener
import com.elvivik.socialcloud.sdk.video.model.AmityBroadcasterData
import com.elvivik.socialcloud.sdk.video.model.AmityStreamBroadcasterState

import hu.akarnokd.rxjava3.bridge.RxJavaBridge

import io.reactivex.Flowable
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.internal.operators.single.SingleTimer
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.PublishSubject

import java.util.concurrent.TimeUnit

import net.ossrs.yasea.SrsCameraView
import net.ossrs.yasea.SrsEncodeHandler
import net.ossrs.yasea.SrsPublisher
import net.ossrs.yasea.SrsRecordHandler

class AmityStreamBroadcaster private constructor(private val srsPublisher: SrsPublisher) :
    StreamBroadcaster {

    /**
     * Stays null until startPublishNewStream or startPublish succeeds. While it is null,
     * stopPublish skips the backend dispose and resumePublish throws.
     */
    private var broadcasterData: AmityBroadcasterData? = null
    /**
     * Builder.build sets this through updateConfiguration before returning, so
     * startPublishNewStream can read configuration.resolution.
     */
    private lateinit var configuration: AmityStreamBroadcasterConfiguration

    /**
     * Ensures the camera is started once per preview. pausePublish clears it, so the next
     * startPreview starts the camera again.
     */
    private var isCameraStart: Boolean = false

    override fun startPreview() {
        if (!isCameraStart) {
            isCameraStart = true
            // Starts the camera on the main thread after a 300 ms delay. The subscription has no
            // error callback.
            SingleTimer(300, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .doOnSuccess { srsPublisher.startCamera() }
                .subscribe()
        }
    }

    override fun startPublishNewStream(title: String, description: String) {
        // An error from the create call, or from startPublish inside doOnSuccess, reaches the
        // subscribe error callback and is emitted as an ERROR state rather than thrown.
        CreateVideoStreamingUC().execute(title, description, configuration.resolution)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSuccess {
                broadcasterData = it
                srsPublisher.startPublish(it.broadcastingUrl)
            }
            .subscribe({ }, { srsPublisher.statusSubject.onNext(AmityStreamBroadcasterState.ERROR(it)) })

    }

    override fun startPublish(streamId: String) {
        GetVideoStreamingUC().execute(streamId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSuccess {
                broadcasterData = AmityBroadcasterData(it.streamId, it.broadcastingUrl)
                srsPublisher.startPublish(it.broadcastingUrl)
            }
            .subscribe({ }, { srsPublisher.statusSubject.onNext(AmityStreamBroadcasterState.ERROR(it)) })
    }

    override fun switchCamera() {
        // Moves to the next camera index and wraps around. For example, with 2 cameras, id 1
        // becomes (1+1)%2 = 0.
        srsPublisher.switchCameraFace((srsPublisher.cameraId + 1) % Camera.getNumberOfCameras())
    }

    override fun stopPublish() {
        // Publishing stops first. The backend stream is disposed only if a start call stored
        // broadcasterData, and the field is not cleared afterward.
        srsPublisher.stopPublish()
        broadcasterData?.let {
            DisposeVideoStreamingUC().execute(it.streamId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ }, { srsPublisher.statusSubject.onNext(AmityStreamBroadcasterState.ERROR(it)) })
        }
    }

    override fun startAudio() {
        srsPublisher.startAudio()
    }

    override fun stopAudio() {
        srsPublisher.stopAudio()
    }

    override fun pausePublish() {
        // Leaves the backend stream alive, so resumePublish can republish to the same URL.
        isCameraStart = false
        srsPublisher.stopPublish()
    }

    override fun resumePublish() {
        // Reuses the stored URL and throws a NullPointerException if no start call has succeeded.
        srsPublisher.startPublish(broadcasterData!!.broadcastingUrl)
    }

    override fun getStateFlowable(): Flowable<AmityStreamBroadcasterState> {
        // The publisher's status subject is a PublishSubject, so subscribers see only later
        // events. BUFFER keeps every state for slow consumers, and the bridge turns the RxJava 3
        // stream into the RxJava 2 Flowable this method returns.
        return srsPublisher.statusSubject.toFlowable(BackpressureStrategy.BUFFER).to(
            RxJavaBridge.toV2Flowable()
        )
    }

    override fun updateConfiguration(configuration: AmityStreamBroadcasterConfiguration) {
        this.configuration = configuration
        //update output resolution and encoder bitrate from the configured resolution.
        srsPublisher.setOutputResolution(configuration.resolution)
        srsPublisher.setVideoBitrate(configuration.resolution)
        // Reopens the camera so the new resolution takes effect.
        refreshCamera()
    }

    private fun refreshCamera() {
        // Switching to the current cameraId after 300 ms on the main thread reopens the same
        // camera with the updated settings.
        SingleTimer(300, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
            .doOnSuccess {
                //Refresh camera to apply new configuration
                srsPublisher.switchCameraFace(srsPublisher.cameraId)
            }
            .subscribe()
    }

    class Builder(private val amityCameraView: AmityCameraView) {
        private var configuration: AmityStreamBroadcasterConfiguration =
            AmityStreamBroadcasterConfiguration.Builder().build()
        /**
         * One subject is shared by the SrsPublisher and EkoRtmpListener, so publisher and RTMP
         * events arrive on a single stream.
         */
        private var statusSubject: PublishSubject<AmityStreamBroadcasterState> =
            PublishSubject.create()

        fun setConfiguration(configuration: AmityStreamBroadcasterConfiguration): Builder {
            this.configuration = configuration
            return this
        }

        fun build(): StreamBroadcaster {
            // The cast requires amityCameraView to actually be an SrsCameraView; otherwise it
            // throws a ClassCastException.
            val srsPublisher =
                SrsPublisher(amityCameraView as SrsCameraView, statusSubject).apply {
                    setEncodeHandler(SrsEncodeHandler(DefaultEncodeHandlerListener()))
                    setRecordHandler(SrsRecordHandler(DefaultRecordHandlerListener()))
                    setPreviewResolution(configuration.resolution)
                }
            val streamBroadcaster = AmityStreamBroadcaster(srsPublisher)
            // Runs before the RTMP handler is set. It initializes the lateinit configuration and
            // schedules a camera refresh.
            streamBroadcaster.updateConfiguration(configuration)

            // Attached only after the broadcaster exists, because EkoRtmpListener takes the
            // broadcaster as an argument.
            srsPublisher.setRtmpHandler(
                RtmpHandler(
                    EkoRtmpListener(
                        amityCameraView.context,
                        streamBroadcaster,
                        statusSubject
                    )
                )
            )
            return streamBroadcaster
        }

    }

}
