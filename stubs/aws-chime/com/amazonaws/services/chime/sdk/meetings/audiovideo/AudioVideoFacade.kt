// Stand-in for the Amazon Chime SDK for Android (not served; its media needs native code and a meeting service):
// the audio/video controls of a session. Start, stop and camera calls reach the observers (on the
// main thread) as a session without media would report them; the audio routes are the device's.
package com.amazonaws.services.chime.sdk.meetings.audiovideo

import android.content.Context
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Handler
import android.os.Looper
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.DefaultVideoRenderView
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.VideoRenderView
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.VideoTileObserver
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.VideoTileState
import com.amazonaws.services.chime.sdk.meetings.device.MediaDevice
import com.amazonaws.services.chime.sdk.meetings.device.MediaDeviceType
import com.amazonaws.services.chime.sdk.meetings.realtime.RealtimeObserver
import com.amazonaws.services.chime.sdk.meetings.session.MeetingSessionConfiguration
import com.amazonaws.services.chime.sdk.meetings.session.MeetingSessionStatus
import com.amazonaws.services.chime.sdk.meetings.session.MeetingSessionStatusCode
import com.amazonaws.services.chime.sdk.meetings.utils.logger.Logger
import java.util.concurrent.CopyOnWriteArrayList

interface AudioVideoFacade {
    fun start()
    fun stop()
    fun startLocalVideo()
    fun stopLocalVideo()
    fun startRemoteVideo()
    fun stopRemoteVideo()
    fun switchCamera()
    fun realtimeLocalMute(): Boolean
    fun realtimeLocalUnmute(): Boolean
    fun bindVideoView(videoView: VideoRenderView, tileId: Int)
    fun unbindVideoView(tileId: Int)
    fun listAudioDevices(): List<MediaDevice>
    fun chooseAudioDevice(mediaDevice: MediaDevice)
    fun addAudioVideoObserver(observer: AudioVideoObserver)
    fun addRealtimeObserver(observer: RealtimeObserver)
    fun addVideoTileObserver(observer: VideoTileObserver)
}

/**
 * Callbacks are posted to the main thread, so observers added right after start() still get the
 * session's start. No other attendee can join here, so remote tiles and attendee events never come.
 */
internal class DefaultAudioVideoFacade(
    private val context: Context,
    private val configuration: MeetingSessionConfiguration,
    private val logger: Logger
) : AudioVideoFacade {

    private val main = Handler(Looper.getMainLooper())
    private val audioVideoObservers = CopyOnWriteArrayList<AudioVideoObserver>()
    private val realtimeObservers = CopyOnWriteArrayList<RealtimeObserver>()
    private val videoTileObservers = CopyOnWriteArrayList<VideoTileObserver>()
    private val boundViews = HashMap<Int, VideoRenderView>()

    private var started = false
    private var localVideoWanted = false
    private var localTile: VideoTileState? = null
    private var remoteVideoWanted = false
    private var muted = false
    private var frontCamera = true

    @Synchronized
    override fun start() {
        if (started) return
        started = true
        logger.info(TAG, "Joining meeting ${configuration.meetingId} as ${configuration.attendeeId}")
        val ok = MeetingSessionStatus(MeetingSessionStatusCode.OK)
        // Reports the audio and video sessions as connecting and then started, with no network
        // connection or media, whereas the Chime SDK reports these only after it actually joins
        // the meeting.
        post {
            audioVideoObservers.forEach { it.onAudioSessionStartedConnecting(false) }
            audioVideoObservers.forEach { it.onAudioSessionStarted(false) }
            audioVideoObservers.forEach { it.onVideoSessionStartedConnecting() }
            audioVideoObservers.forEach { it.onVideoSessionStarted(ok) }
        }
        if (localVideoWanted) addLocalTile()
    }

    @Synchronized
    override fun stop() {
        if (!started) return
        started = false
        removeLocalTile()
        logger.info(TAG, "Left meeting ${configuration.meetingId}")
        val left = MeetingSessionStatus(MeetingSessionStatusCode.Left)
        post {
            audioVideoObservers.forEach { it.onAudioSessionStopped(left) }
            audioVideoObservers.forEach { it.onVideoSessionStopped(left) }
        }
    }

    /** The local tile appears once the session has started. */
    @Synchronized
    override fun startLocalVideo() {
        localVideoWanted = true
        if (started) addLocalTile()
    }

    @Synchronized
    override fun stopLocalVideo() {
        localVideoWanted = false
        removeLocalTile()
    }

    /** Remote tiles would come with other attendees' cameras; none can join here. */
    @Synchronized
    override fun startRemoteVideo() {
        remoteVideoWanted = true
    }

    @Synchronized
    override fun stopRemoteVideo() {
        remoteVideoWanted = false
    }

    @Synchronized
    override fun switchCamera() {
        // Only a flag flips and a log line is written; no camera is opened or switched, unlike the
        // Chime SDK, which changes the capture device in use.
        frontCamera = !frontCamera
        logger.info(TAG, "Camera switched to " + if (frontCamera) "front" else "back")
    }

    /** True when this changed the state. */
    @Synchronized
    override fun realtimeLocalMute(): Boolean {
        if (muted) return false
        // Only this flag changes: the stub captures no microphone audio, unlike the Chime SDK,
        // where muting stops the local audio being sent.
        muted = true
        return true
    }

    @Synchronized
    override fun realtimeLocalUnmute(): Boolean {
        if (!muted) return false
        muted = false
        return true
    }

    /** A view shows one tile: binding it to a tile unbinds it from the one it had. */
    @Synchronized
    override fun bindVideoView(videoView: VideoRenderView, tileId: Int) {
        boundViews.values.removeAll { it === videoView }
        boundViews[tileId] = videoView
        (videoView as? DefaultVideoRenderView)?.boundTileId = tileId
    }

    @Synchronized
    override fun unbindVideoView(tileId: Int) {
        val view = boundViews.remove(tileId) as? DefaultVideoRenderView
        if (view?.boundTileId == tileId) view.boundTileId = null
    }

    /** The device's audio outputs, one per kind of route. */
    override fun listAudioDevices(): List<MediaDevice> {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        return audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS).mapNotNull { info ->
            val type = when (info.type) {
                AudioDeviceInfo.TYPE_BLUETOOTH_SCO, AudioDeviceInfo.TYPE_BLUETOOTH_A2DP -> MediaDeviceType.AUDIO_BLUETOOTH
                AudioDeviceInfo.TYPE_WIRED_HEADSET, AudioDeviceInfo.TYPE_WIRED_HEADPHONES,
                AudioDeviceInfo.TYPE_USB_HEADSET -> MediaDeviceType.AUDIO_WIRED_HEADSET
                AudioDeviceInfo.TYPE_BUILTIN_SPEAKER -> MediaDeviceType.AUDIO_BUILTIN_SPEAKER
                AudioDeviceInfo.TYPE_BUILTIN_EARPIECE -> MediaDeviceType.AUDIO_HANDSET
                else -> null
            }
            type?.let { MediaDevice(info.productName?.toString().orEmpty().ifEmpty { it.name }, it) }
        }.distinctBy { it.type }
    }

    /** Routes call audio to the speaker, to Bluetooth (SCO), or to the handset/headset. */
    @Suppress("DEPRECATION")
    override fun chooseAudioDevice(mediaDevice: MediaDevice) {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
        when (mediaDevice.type) {
            MediaDeviceType.AUDIO_BUILTIN_SPEAKER -> {
                audioManager.stopBluetoothSco()
                audioManager.isBluetoothScoOn = false
                audioManager.isSpeakerphoneOn = true
            }
            MediaDeviceType.AUDIO_BLUETOOTH -> {
                audioManager.isSpeakerphoneOn = false
                audioManager.startBluetoothSco()
                audioManager.isBluetoothScoOn = true
            }
            else -> {
                audioManager.stopBluetoothSco()
                audioManager.isBluetoothScoOn = false
                audioManager.isSpeakerphoneOn = false
            }
        }
        logger.info(TAG, "Audio routed to ${mediaDevice.label}")
    }

    override fun addAudioVideoObserver(observer: AudioVideoObserver) {
        audioVideoObservers.add(observer)
    }

    override fun addRealtimeObserver(observer: RealtimeObserver) {
        realtimeObservers.add(observer)
    }

    override fun addVideoTileObserver(observer: VideoTileObserver) {
        videoTileObservers.add(observer)
    }

    private fun addLocalTile() {
        if (localTile != null) return
        // No camera is started for this tile and views bound to it get no frames here, unlike the
        // Chime SDK, which captures and renders local video.
        val tile = VideoTileState(LOCAL_TILE_ID, configuration.attendeeId, isLocalTile = true)
        localTile = tile
        post { videoTileObservers.forEach { it.onVideoTileAdded(tile) } }
    }

    private fun removeLocalTile() {
        val tile = localTile ?: return
        localTile = null
        post { videoTileObservers.forEach { it.onVideoTileRemoved(tile) } }
    }

    private fun post(action: () -> Unit) {
        main.post(action)
    }

    companion object {
        private const val TAG = "AudioVideo"
        private const val LOCAL_TILE_ID = 0
    }
}
