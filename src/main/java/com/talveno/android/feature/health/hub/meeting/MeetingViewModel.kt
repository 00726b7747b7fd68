/*
 * Joins a video meeting through the repository, builds a Chime meeting session from the returned
 * join info, starts audio and video, and then reports events through LiveData fields that the
 * screen observes. joinMeeting must succeed first, because the mute toggles, camera switch, audio
 * device and end methods all reach the SDK through the nullable session. While the session is
 * null, those SDK calls do nothing. The SDK observers registered in startVideoSession publish with
 * postValue, so they can be called off the main thread. They share the remoteDisconnected flag,
 * which stops camera-off and connecting updates once the remote attendee has left or dropped.
 */
package com.talveno.android.feature.health.hub.meeting

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import com.amazonaws.services.chime.sdk.meetings.audiovideo.AttendeeInfo
import com.amazonaws.services.chime.sdk.meetings.audiovideo.AudioVideoFacade
import com.amazonaws.services.chime.sdk.meetings.audiovideo.AudioVideoObserver
import com.amazonaws.services.chime.sdk.meetings.audiovideo.SignalUpdate
import com.amazonaws.services.chime.sdk.meetings.audiovideo.VolumeUpdate
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.VideoTileObserver
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.VideoTileState
import com.amazonaws.services.chime.sdk.meetings.device.MediaDevice
import com.amazonaws.services.chime.sdk.meetings.device.MediaDeviceType
import com.amazonaws.services.chime.sdk.meetings.realtime.RealtimeObserver
import com.amazonaws.services.chime.sdk.meetings.session.CreateAttendeeResponse
import com.amazonaws.services.chime.sdk.meetings.session.CreateMeetingResponse
import com.amazonaws.services.chime.sdk.meetings.session.DefaultMeetingSession
import com.amazonaws.services.chime.sdk.meetings.session.MeetingSession
import com.amazonaws.services.chime.sdk.meetings.session.MeetingSessionConfiguration
import com.amazonaws.services.chime.sdk.meetings.session.MeetingSessionStatus
import com.amazonaws.services.chime.sdk.meetings.utils.logger.ConsoleLogger
import com.amazonaws.services.chime.sdk.meetings.utils.logger.Logger
import com.talveno.android.TalveNoApplication
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.repositories.MeetingRepository
import javax.inject.Inject
import timber.log.Timber

class MeetingViewModel @Inject constructor(private val meetingRepository: MeetingRepository) :
    ViewModel() {
    /**
     * Stays null until a successful joinMeeting assigns it.
     */
    private var meetingSession: MeetingSession? = null

    /**
     * Local mute flags start false; each toggle reads the current value and posts its inverse.
     */
    var muteSoundState = MutableLiveData(false)
    var muteVideoState = MutableLiveData(false)
    /**
     * Pairs each added tile with the facade so the view can bind it. Only the latest pair is held,
     * so an observer that attaches late sees only the most recent tile.
     */
    var videoTales: MutableLiveData<Pair<AudioVideoFacade, VideoTileState>> = MutableLiveData()
    var meetingSessionState: MutableLiveData<MeetingState> = MutableLiveData()
    var remoteUserActions: MutableLiveData<RemoteUserAction> = MutableLiveData()

    /**
     * Volatile so that a write in the realtime callbacks is seen by the tile and video session
     * callbacks.
     */
    @Volatile
    private var remoteDisconnected = false

    /**
     * Emits exactly one ApiResponse. On success, it emits after the session is created and
     * started. Otherwise it emits no data but copies the failed request's message and status.
     */
    fun joinMeeting(meetingId: String): LiveData<ApiResponse<Unit>> = liveData {
        val request = meetingRepository.joinMeeting(meetingId)
        if (request.isSuccess) {
            val meetingResponse =
                CreateMeetingResponse(meeting = request.data?.joinInfo?.meeting!!)
            val attendeeResponse =
                CreateAttendeeResponse(attendee = request.data?.joinInfo?.attendee!!)

            val meetingSessionConfiguration =
                MeetingSessionConfiguration(meetingResponse, attendeeResponse)


            Timber.d("Meeting response: ${request.data}")

            val logger: Logger = ConsoleLogger()

            // The session must be assigned before startVideoSession, which does nothing while it
            // is null.
            meetingSession = DefaultMeetingSession(
                meetingSessionConfiguration,
                logger,
                TalveNoApplication.instance
            )
            // Runs before the success emit, so every observer is registered before the screen
            // learns that the join succeeded.
            startVideoSession()

            emit(
                ApiResponse.successResponse(Unit)
            )
        } else {
            emit(
                ApiResponse(
                    data = null,
                    message = request.message,
                    responseStatus = request.responseStatus
                )
            )
        }
    }

    private fun startVideoSession() {
        meetingSession?.let { meetingSession ->

            meetingSession.audioVideo.start()
            // Remote video is started right after the session starts, so remote attendees' tiles
            // are delivered to the tile observer.
            meetingSession.audioVideo.startRemoteVideo()

            meetingSession.audioVideo.addVideoTileObserver(object : VideoTileObserver {
                override fun onVideoTileAdded(tileState: VideoTileState) {
                    Timber.w("Video tile added! : $tileState")

                    // Local and remote tiles are both posted; only a remote tile also produces
                    // TURNED_ON_CAMERA.
                    videoTales.postValue(Pair(meetingSession.audioVideo, tileState))

                    if (!tileState.isLocalTile) {
                        remoteUserActions.postValue(RemoteUserAction.TURNED_ON_CAMERA)
                    }
                }

                override fun onVideoTilePaused(tileState: VideoTileState) {
                    Timber.w("Video tile paused: $tileState")
                }

                override fun onVideoTileRemoved(tileState: VideoTileState) {
                    Timber.w("Video tile removed")
                    // Frees the view bound to the removed tile. A remote removal reports
                    // TURNED_OFF_CAMERA only while the attendee is still present, so a departure
                    // shows up as DISCONNECTED instead of camera off.
                    meetingSession.audioVideo.unbindVideoView(tileState.tileId)

                    if (!tileState.isLocalTile) {
                        if (!remoteDisconnected)
                            remoteUserActions.postValue(RemoteUserAction.TURNED_OFF_CAMERA)
                    }
                }

                override fun onVideoTileResumed(tileState: VideoTileState) {
                    Timber.w("Video tile resumed $tileState")
                }
            })

            meetingSession.audioVideo.addAudioVideoObserver(object : AudioVideoObserver {
                override fun onAudioSessionCancelledReconnect() {
                    Timber.w("onAudioSessionCancelledReconnect")
                }

                override fun onAudioSessionDropped() {
                    Timber.w("onAudioSessionDropped")
                }

                override fun onAudioSessionStarted(reconnecting: Boolean) {
                    Timber.w("onAudioSessionStarted")
                }

                override fun onAudioSessionStartedConnecting(reconnecting: Boolean) {
                    Timber.w("onAudioSessionStartedConnecting")
                }

                override fun onAudioSessionStopped(sessionStatus: MeetingSessionStatus) {
                    Timber.w("onAudioSessionStopped")
                }

                override fun onConnectionBecamePoor() {
                    Timber.w("onConnectionBecamePoor")
                }

                override fun onConnectionRecovered() {
                    Timber.w("onConnectionRecovered")
                }

                override fun onVideoSessionStarted(sessionStatus: MeetingSessionStatus) {
                    Timber.w("onVideoSessionStarted: $sessionStatus")
                    // Marks the meeting ONGOING on every video session start.
                    meetingSessionState.postValue(MeetingState.ONGOING)
                }

                override fun onVideoSessionStartedConnecting() {
                    Timber.w("onVideoSessionStartedConnecting")
                    // After a remote departure, a reconnect attempt does not move the meeting
                    // state back to CONNECTING.
                    if (!remoteDisconnected)
                        meetingSessionState.postValue(MeetingState.CONNECTING)
                }

                override fun onVideoSessionStopped(sessionStatus: MeetingSessionStatus) {
                    Timber.w("onVideoSessionStopped $sessionStatus")
                }
            })

            meetingSession.audioVideo.addRealtimeObserver(object : RealtimeObserver {
                // Dropped and left are handled alike. The flag is set before DISCONNECTED is
                // posted, so tile removals that follow are not reported as camera off.
                override fun onAttendeesDropped(attendeeInfo: Array<AttendeeInfo>) {
                    Timber.w("On attendees dropped: $attendeeInfo")
                    remoteDisconnected = true
                    remoteUserActions.postValue(RemoteUserAction.DISCONNECTED)
                }

                override fun onAttendeesJoined(attendeeInfo: Array<AttendeeInfo>) {
                    Timber.w("On attendees joined: $attendeeInfo")
                    // Clears the flag so that later camera-off and connecting updates are reported
                    // again.
                    remoteDisconnected = false
                    remoteUserActions.postValue(RemoteUserAction.CONNECTED)
                }

                override fun onAttendeesLeft(attendeeInfo: Array<AttendeeInfo>) {
                    Timber.w("On Attendees left: $attendeeInfo")
                    remoteDisconnected = true
                    remoteUserActions.postValue(RemoteUserAction.DISCONNECTED)
                }

                // Posts for the whole array without checking which attendees it holds.
                override fun onAttendeesMuted(attendeeInfo: Array<AttendeeInfo>) {
                    Timber.w("On attendee muted $attendeeInfo")
                    remoteUserActions.postValue(RemoteUserAction.MUTED_VOLUME)
                }

                override fun onAttendeesUnmuted(attendeeInfo: Array<AttendeeInfo>) {
                    Timber.w("On attendee unmuted: $attendeeInfo")
                    remoteUserActions.postValue(RemoteUserAction.UNMUTED_VOLUME)
                }

                override fun onSignalStrengthChanged(signalUpdates: Array<SignalUpdate>) {
                }

                override fun onVolumeChanged(volumeUpdates: Array<VolumeUpdate>) {
                }
            })

            // muteVideoState starts false, so this first toggle computes shouldMute = true and
            // calls stopLocalVideo. The local camera therefore starts off and the flag becomes
            // true.
            toggleMuteVideo()
        }
    }

    fun toggleMuteSound() {
        // A null value counts as unmuted. Example: a value of false gives shouldMute = true, which
        // calls realtimeLocalMute and then posts true.
        val shouldMute = !(muteSoundState.value ?: false)
        if (shouldMute) {
            meetingSession?.audioVideo?.realtimeLocalMute()
        } else {
            meetingSession?.audioVideo?.realtimeLocalUnmute()
        }

        // The flag is posted even when there is no session, so it can change without any SDK call
        // being made.
        muteSoundState.postValue(shouldMute)
    }

    fun toggleMuteVideo() {
        // Example: a value of true gives shouldMute = false, which calls startLocalVideo and then
        // posts false.
        val shouldMute = !(muteVideoState.value ?: false)

        if (shouldMute) {
            meetingSession?.audioVideo?.stopLocalVideo()
        } else {
            meetingSession?.audioVideo?.startLocalVideo()
        }

        muteVideoState.postValue(shouldMute)
    }

    fun switchCamera() {
        meetingSession?.audioVideo?.switchCamera()
    }

    /**
     * Stops local video, then remote video, then the whole session, and posts ENDED. The session
     * field itself stays assigned.
     */
    fun endCall() {
        Timber.d("Finishing call")
        meetingSession?.audioVideo?.stopLocalVideo()
        meetingSession?.audioVideo?.stopRemoteVideo()
        meetingSession?.audioVideo?.stop()
        meetingSessionState.postValue(MeetingState.ENDED)
    }

    /**
     * Returns null before a session exists. Otherwise it keeps only Bluetooth and built-in speaker
     * devices and drops every other audio device type.
     */
    fun getAvailableSources(): List<MediaDevice>? {
        return meetingSession?.audioVideo?.listAudioDevices()?.filter {
            it.type == MediaDeviceType.AUDIO_BLUETOOTH || it.type == MediaDeviceType.AUDIO_BUILTIN_SPEAKER
        }
    }

    /**
     * The device goes straight to the SDK; with no session this call does nothing.
     */
    fun setAudioSource(newAudioSource: MediaDevice) {
        meetingSession?.audioVideo?.chooseAudioDevice(newAudioSource)
    }
}
