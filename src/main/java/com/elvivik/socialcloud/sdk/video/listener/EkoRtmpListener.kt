/*
 * Forwards each RTMP callback to the shared status subject as the matching broadcaster state.
 * Subscribers see connecting, connected, idle after a stop, disconnected, or an error carrying the
 * exception. On an I/O or illegal-argument failure, publishing is paused on the broadcaster first
 * and the error is emitted after that.
 */
package com.elvivik.socialcloud.sdk.video.listener

import android.content.Context
import com.elvivik.github.faucamp.simplertmp.RtmpHandler
import com.elvivik.socialcloud.sdk.video.StreamBroadcaster
import com.elvivik.socialcloud.sdk.video.model.AmityStreamBroadcasterState
import io.reactivex.rxjava3.subjects.PublishSubject
import java.io.IOException

/**
 * Turns the RTMP connection's events into broadcaster states; a failed connection stops
 * publishing.
 */
internal class EkoRtmpListener(
    private val context: Context,
    private val broadcaster: StreamBroadcaster,
    private val statusSubject: PublishSubject<AmityStreamBroadcasterState>
) : RtmpHandler.RtmpListener {

    override fun onRtmpConnecting(msg: String) {
        statusSubject.onNext(AmityStreamBroadcasterState.CONNECTING)
    }

    override fun onRtmpConnected(msg: String) {
        statusSubject.onNext(AmityStreamBroadcasterState.CONNECTED)
    }

    override fun onRtmpStopped() {
        statusSubject.onNext(AmityStreamBroadcasterState.IDLE)
    }

    override fun onRtmpDisconnected() {
        statusSubject.onNext(AmityStreamBroadcasterState.DISCONNECTED)
    }

    /**
     * pausePublish is called before onNext, so it has already been called by the time subscribers
     * receive ERROR.
     */
    override fun onRtmpIOException(e: IOException) {
        broadcaster.pausePublish()
        statusSubject.onNext(AmityStreamBroadcasterState.ERROR(e))
    }

    override fun onRtmpIllegalArgumentException(e: IllegalArgumentException) {
        broadcaster.pausePublish()
        statusSubject.onNext(AmityStreamBroadcasterState.ERROR(e))
    }
}
