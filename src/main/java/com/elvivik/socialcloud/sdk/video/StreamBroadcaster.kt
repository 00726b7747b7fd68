/*
 * Declares a broadcaster's controls: preview, publishing a new or an existing stream, camera and
 * audio switches, pause and resume, and configuration, plus a Flowable of state changes for
 * observers.
 */
package com.elvivik.socialcloud.sdk.video

import com.elvivik.socialcloud.sdk.video.model.AmityStreamBroadcasterState
import io.reactivex.Flowable

/**
 * Broadcasts the camera to a live stream.
 */
interface StreamBroadcaster {
    fun startPreview()
    fun startPublishNewStream(title: String, description: String)
    fun startPublish(streamId: String)
    fun switchCamera()
    fun stopPublish()
    fun startAudio()
    fun stopAudio()
    fun pausePublish()
    fun resumePublish()
    fun getStateFlowable(): Flowable<AmityStreamBroadcasterState>
    fun updateConfiguration(configuration: AmityStreamBroadcasterConfiguration)
}
