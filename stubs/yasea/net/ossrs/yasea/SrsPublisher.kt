// Stand-in for the yasea streaming library (net.ossrs.yasea, a customised fork taking the SDK's
// state subject; not served): drives the camera view and the connection to the RTMP server. The
// camera preview is real; audio/video encoding and the RTMP protocol are not done here, so
// publishing only opens (and keeps) a TCP connection to the server and reports it.
package net.ossrs.yasea

import com.elvivik.github.faucamp.simplertmp.RtmpHandler
import com.elvivik.socialcloud.sdk.video.model.AmityBroadcastResolution
import com.elvivik.socialcloud.sdk.video.model.AmityStreamBroadcasterState
import io.reactivex.rxjava3.subjects.PublishSubject
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket
import java.net.URI

class SrsPublisher(
    private val cameraView: SrsCameraView,
    val statusSubject: PublishSubject<AmityStreamBroadcasterState>
) {
    private var encodeHandler: SrsEncodeHandler? = null
    private var recordHandler: SrsRecordHandler? = null
    private var rtmpHandler: RtmpHandler? = null
    private var previewResolution: AmityBroadcastResolution? = null
    private var outputResolution: AmityBroadcastResolution? = null
    private var bitrateResolution: AmityBroadcastResolution? = null
    private var audioEnabled = true

    @Volatile
    private var socket: Socket? = null

    val cameraId: Int
        get() = cameraView.cameraId

    fun setEncodeHandler(handler: SrsEncodeHandler) {
        encodeHandler = handler
    }

    fun setRecordHandler(handler: SrsRecordHandler) {
        recordHandler = handler
    }

    fun setRtmpHandler(handler: RtmpHandler) {
        rtmpHandler = handler
    }

    fun setPreviewResolution(resolution: AmityBroadcastResolution) {
        previewResolution = resolution
        cameraView.setPreviewResolution(resolution.width, resolution.height)
    }

    fun setOutputResolution(resolution: AmityBroadcastResolution) {
        outputResolution = resolution
    }

    fun setVideoBitrate(resolution: AmityBroadcastResolution) {
        bitrateResolution = resolution
    }

    fun startCamera() {
        cameraView.startCamera()
    }

    /** Restarts the preview with the given camera. */
    fun switchCameraFace(id: Int) {
        cameraView.stopCamera()
        cameraView.cameraId = id
        cameraView.startCamera()
    }

    fun startAudio() {
        audioEnabled = true
    }

    fun stopAudio() {
        audioEnabled = false
    }

    /** Connects to the RTMP server of rtmpUrl (port 1935 unless given), off the main thread. */
    fun startPublish(rtmpUrl: String) {
        stopPublish()
        val handler = rtmpHandler
        handler?.notifyRtmpConnecting("Connecting to $rtmpUrl")
        Thread({
            try {
                val uri = URI(rtmpUrl)
                require(uri.scheme == "rtmp" && uri.host != null) { "Not an RTMP url: $rtmpUrl" }
                val connection = Socket()
                connection.connect(InetSocketAddress(uri.host, if (uri.port > 0) uri.port else 1935), CONNECT_TIMEOUT_MS)
                socket = connection
                handler?.notifyRtmpConnected("Connected to $rtmpUrl")
            } catch (e: IllegalArgumentException) {
                handler?.notifyRtmpIllegalArgumentException(e)
            } catch (e: IOException) {
                handler?.notifyRtmpIOException(e)
            }
        }, "SrsPublisher").start()
    }

    /** Closes the connection, if any, and reports the stop. */
    fun stopPublish() {
        val connection = socket ?: return
        socket = null
        try {
            connection.close()
        } catch (e: IOException) {
            rtmpHandler?.notifyRtmpIOException(e)
        }
        rtmpHandler?.notifyRtmpStopped()
        rtmpHandler?.notifyRtmpDisconnected()
    }

    private companion object {
        const val CONNECT_TIMEOUT_MS = 10_000
    }
}
