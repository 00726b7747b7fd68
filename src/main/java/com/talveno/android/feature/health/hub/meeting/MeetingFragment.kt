/*
 * Runs a video meeting screen that joins a meeting, binds local and remote video tiles, and shows
 * mute, camera, audio source and remote participant changes. Buttons only send actions to
 * MeetingViewModel, and the fragment redraws from the LiveData it observes, so meeting state lives
 * in the view model. Joining needs a meeting id, taken from the arguments or the text field, plus
 * audio settings, microphone and camera permissions. A missing permission triggers a request whose
 * result retries the join. Stopping the fragment ends the call, and an ENDED session or the OK of
 * a failed-join dialog closes the activity.
 */
package com.talveno.android.feature.health.hub.meeting

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.lifecycle.ViewModelProviders
import com.amazonaws.services.chime.sdk.meetings.audiovideo.AudioVideoFacade
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.DefaultVideoRenderView
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.VideoTileState
import com.github.florent37.expectanim.ExpectAnim
import com.github.florent37.expectanim.core.Expectations
import com.talveno.android.TalveNoApplication
import com.talveno.android.R
import com.talveno.android.data.ViewModelFactory
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.ResponseStatus
import com.talveno.android.feature.common.UserViewModel
import com.talveno.android.feature.common.base.BaseFragment
import com.talveno.android.feature.customviews.ConfirmationDialogFragment
import com.talveno.android.feature.customviews.ConfirmationListener
import com.talveno.android.feature.customviews.DialogStyle
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.rotateAnimation
import com.talveno.android.utils.toGoneVisibility
import com.talveno.android.utils.toInvisibleVisibility
import com.talveno.android.utils.toVisibleVisibility
import javax.inject.Inject
import timber.log.Timber

class MeetingFragment : BaseFragment(), ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Tracks whether the control containers are at their original positions. It starts true to
     * match the inflated layout and is flipped by toggleButtonVisibility.
     */
    var buttonsAreVisible = true
    companion object {
        private const val ARG_MEETING_ID = "meetingId"
        private const val ARG_MEETING_NAME = "argMeetingName"

        /**
         * Both values may be null; a null meeting id makes the fragment show the top container
         * instead of joining at once.
         */
        @JvmStatic
        fun newInstance(meetingId: String?, meetingName: String?) =
            MeetingFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_MEETING_ID, meetingId)
                    putString(ARG_MEETING_NAME, meetingName)
                }
            }
    }

    private var argMeetingId: String? = null
    private var argMeetingName: String? = null

    private var meetingIdEt: EditText? = null
    private var remoteVideoView: DefaultVideoRenderView? = null
    private var localVideoView: DefaultVideoRenderView? = null
    private var muteVideoBtn: ImageView? = null
    private var muteSoundBtn: ImageView? = null
    private var noVideoTv: TextView? = null
    private var switchCameraBtn: ImageView? = null
    private var soundSourceBtn: ImageView? = null
    private var meetingNameTv: TextView? = null
    private var topContainer: ViewGroup? = null
    private var remoteUserActionTv: TextView? = null
    private var rightButtonsContainer: ViewGroup? = null
    private var bottomButtonsContainer: ViewGroup? = null
    private var localVideoContainer: ViewGroup? = null

    /**
     * Created in onCreate from viewModelFactory, so any use before onCreate throws.
     */
    lateinit var userViewModel: UserViewModel
    lateinit var meetingViewModel: MeetingViewModel

    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        userViewModel = ViewModelProviders.of(this, viewModelFactory).get(UserViewModel::class.java)
        meetingViewModel = ViewModelProviders.of(this, viewModelFactory).get(MeetingViewModel::class.java)

        // Observers are tied to the fragment lifecycle rather than the view lifecycle, so each is
        // registered once for the fragment's life.
        meetingViewModel.muteVideoState.observe(this) {
            onMuteVideoChanged(it)
        }

        meetingViewModel.muteSoundState.observe(this) {
            onMuteSoundChanged(it)
        }

        meetingViewModel.videoTales.observe(this) {
            onVideoTaleChanged(it)
        }

        meetingViewModel.meetingSessionState.observe(this) {
            onMeetingSessionStateChanged(it)
        }

        meetingViewModel.remoteUserActions.observe(this) {
            onRemoteUserActionChanged(it)
        }

        // Arguments are read here, before onCreateView, which needs argMeetingId to decide whether
        // to join immediately.
        arguments?.let {
            argMeetingId = it.getString(ARG_MEETING_ID)
            argMeetingName = it.getString(ARG_MEETING_NAME)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_meeting, container, false)

        // Views
        meetingIdEt = view.findViewById(R.id.meetingIdEt)
        remoteVideoView = view.findViewById(R.id.remoteVideoView)
        localVideoView = view.findViewById(R.id.localVideoView)
        muteVideoBtn = view.findViewById(R.id.muteVideoBtn)
        muteSoundBtn = view.findViewById(R.id.muteSoundBtn)
        noVideoTv = view.findViewById(R.id.noVideoTv)
        switchCameraBtn = view.findViewById(R.id.switchCameraBtn)
        soundSourceBtn = view.findViewById(R.id.soundSourceBtn)
        meetingNameTv = view.findViewById(R.id.meetingNameTv)
        topContainer = view.findViewById(R.id.topContainer)
        remoteUserActionTv = view.findViewById(R.id.remoteUserActionTv)
        rightButtonsContainer = view.findViewById(R.id.rightButtonsContainer)
        bottomButtonsContainer = view.findViewById(R.id.bottomButtonsContainer)
        localVideoContainer = view.findViewById(R.id.localVideoContainer)

        // Mute video
        muteVideoBtn?.setOnClickListener {
            meetingViewModel.toggleMuteVideo()
        }

        // Mute sound
        muteSoundBtn?.setOnClickListener {
            meetingViewModel.toggleMuteSound()
        }

        // Switch camera
        switchCameraBtn?.setOnClickListener {
            meetingViewModel.switchCamera()
            switchCameraBtn?.rotateAnimation(0f, -180f, 200L, 0L, null, null)
        }

        // Sound source
        soundSourceBtn?.setOnClickListener {
            onSoundSourceClick()
        }

        view.findViewById<ImageView>(R.id.endCallbtn).setOnClickListener {
            meetingViewModel.endCall()
        }

        // Join
        view.findViewById<Button>(R.id.joinBtn).setOnClickListener {
            onJoinClick()
        }

        // Tap to toggle buttons
        view.findViewById<FrameLayout>(R.id.mainContainer).setOnClickListener {
            toggleButtonVisibility()
        }

        // A meeting id passed as an argument joins right away and hides the top container; without
        // one the top container is shown and joining waits for joinBtn.
        argMeetingId?.let {
            onJoinClick(it)
            topContainer?.toGoneVisibility()
        } ?: kotlin.run {
            topContainer?.toVisibleVisibility()
        }

        argMeetingName?.let {
            meetingNameTv?.text = it
        }

        AnalyticsHelper.ignoreView(view.findViewById<FrameLayout>(R.id.mainContainer))

        return view
    }

    /**
     * Ending the call in onStop means the meeting is left whenever the fragment stops, such as
     * when the user switches apps.
     */
    override fun onStop() {
        meetingViewModel.endCall()
        super.onStop()
    }

    /**
     * Takes the id from the argument or, when that is null, from meetingIdEt, and a blank id does
     * nothing. When all three permissions are held it shows loading and observes joinMeeting.
     * Otherwise it requests only the missing ones, and the join resumes from
     * onRequestPermissionsResult.
     */
    private fun onJoinClick(meetingId: String? = null) {
        Timber.w("Trying to join call with id: $meetingId")

        // Example: onJoinClick() with meetingIdEt holding "abc" joins "abc"; with an empty field
        // the id is empty and the method returns below.
        val finalMeetingId = meetingId ?: meetingIdEt?.text?.toString().orEmpty()

        if (finalMeetingId.isBlank()) {
            return
        }

        val permissions = mutableListOf<String>()
        if (ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.MODIFY_AUDIO_SETTINGS) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.MODIFY_AUDIO_SETTINGS)
        }
        if (ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.RECORD_AUDIO)
        }
        if (ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.CAMERA)
        }

        if (permissions.isNotEmpty()) {
            requestPermissions(permissions.toTypedArray(), PERMISSION_REQUEST_CODE)
        } else {
            showLoading()
            // The response is observed with viewLifecycleOwner, so it is no longer delivered once
            // the view is destroyed.
            meetingViewModel.joinMeeting(finalMeetingId).observe(viewLifecycleOwner) {
                onJoinMeetingResponse(it)
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        Timber.w("On request permission result: $requestCode // Permissions: $permissions // Granted: $grantResults")

        // PERMISSION_REQUEST_CODE separates this fragment's request from permission results of
        // other requests.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // all() is true for an empty grantResults array, so an interrupted request also
            // retries the join. That retry checks the permissions again and may request them
            // again.
            if (grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                Timber.w("Permissions granted! ")
                // argMeetingId is passed, and when it is null onJoinClick falls back to the typed
                // id.
                onJoinClick(argMeetingId)
            } else {
                Timber.w("One permission was not granted")
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Loading is hidden before any branch. A FAIL status shows an info dialog whose OK button
     * finishes the activity, and any other unsuccessful status shows a plain message and keeps the
     * screen open. Success changes no views.
     */
    private fun onJoinMeetingResponse(response: ApiResponse<Unit>) {
        hideLoading()
        if (!response.isSuccess) {
            if (response.responseStatus == ResponseStatus.FAIL) {
                showDialog(
                    ConfirmationDialogFragment.newInstance(
                        null,
                        response.message,
                        getString(R.string.ok),
                        null,
                        null,
                        DialogStyle.INFO
                    ).apply {
                        setConfirmationListener(object : ConfirmationListener {
                            override fun onPositiveClick() {
                                Timber.d("Closing screen")
                                requireActivity().finish()
                            }

                            override fun onNegativeClick() {
                            }

                        })
                    }
                )
            } else {
                showMessage(null, response.message)
            }
        }
        Timber.w("Joined Meeting!")
    }

    /**
     * CONNECTING and ONGOING only set or clear the remote status text, while ENDED finishes the
     * whole hosting activity rather than just this fragment.
     */
    private fun onMeetingSessionStateChanged(meetingState: MeetingState) {
        when (meetingState) {
            MeetingState.CONNECTING -> {
                remoteUserActionTv?.text = getString(R.string.waiting_for_other_participant)
                remoteUserActionTv?.toVisibleVisibility()
            }
            MeetingState.ONGOING -> {
                remoteUserActionTv?.text = ""
                remoteUserActionTv?.toGoneVisibility()
            }
            MeetingState.ENDED -> {
                activity?.finish()
            }
            else -> {
                // Ignore
            }
        }
    }

    /**
     * Status text is shown while waiting, after the participant leaves and when they turn off the
     * camera. It is cleared and hidden when they connect or turn the camera back on.
     */
    private fun onRemoteUserActionChanged(action: RemoteUserAction) {
        when (action) {
            RemoteUserAction.CONNECTING -> {
                remoteUserActionTv?.text = getString(R.string.waiting_for_other_participant)
                remoteUserActionTv?.toVisibleVisibility()
            }
            RemoteUserAction.CONNECTED -> {
                remoteUserActionTv?.text = ""
                remoteUserActionTv?.toGoneVisibility()
            }
            RemoteUserAction.DISCONNECTED -> {
                remoteUserActionTv?.text = getString(R.string.other_participant_left)
                remoteUserActionTv?.toVisibleVisibility()
            }
            RemoteUserAction.TURNED_OFF_CAMERA -> {
                remoteUserActionTv?.text = getString(R.string.participant_turned_off_camera)
                remoteUserActionTv?.toVisibleVisibility()
            }
            RemoteUserAction.TURNED_ON_CAMERA -> {
                remoteUserActionTv?.text = ""
                remoteUserActionTv?.toGoneVisibility()
            }
            else -> {
                // Ignore
            }
        }
    }

    /**
     * The local preview becomes invisible rather than gone, so its space in the layout stays
     * reserved while noVideoTv is shown.
     */
    private fun onMuteVideoChanged(muteVideoState: Boolean) {
        muteVideoBtn?.setImageResource(
            if (muteVideoState) {
                R.drawable.ic_video_off
            } else {
                R.drawable.ic_video_on
            }
        )

        if (muteVideoState) {
            localVideoView?.toInvisibleVisibility()
            noVideoTv?.toVisibleVisibility()
        } else {
            localVideoView?.toVisibleVisibility()
            noVideoTv?.toGoneVisibility()
        }
    }

    private fun onMuteSoundChanged(muteSoundState: Boolean) {
        muteSoundBtn?.setImageResource(
            if (muteSoundState) {
                R.drawable.ic_mic_off
            } else {
                R.drawable.ic_mic_on
            }
        )
    }

    /**
     * The pair holds the facade that does the binding and the tile to bind. A local tile goes to
     * localVideoView, which is also made visible, and every other tile goes to the single
     * remoteVideoView.
     */
    private fun onVideoTaleChanged(videoTalePair: Pair<AudioVideoFacade, VideoTileState>) {
        if (videoTalePair.second.isLocalTile) {
            Timber.w("Setting local video")
            localVideoView?.let {
                it.toVisibleVisibility()
                videoTalePair.first.bindVideoView(it, videoTalePair.second.tileId)
            }
        } else {
            Timber.w("New remote video")
            remoteVideoView?.let {
                videoTalePair.first.bindVideoView(it, videoTalePair.second.tileId)
            }
        }
    }

    private fun onSoundSourceClick() {
        // A null or empty list returns before the dialog, so nothing opens when no audio source is
        // reported.
        val sources = meetingViewModel.getAvailableSources()
        if (sources.isNullOrEmpty()) {
            return
        }
        Timber.w("###3####################")
        Timber.w("Listing availabe audio sources")
        sources.forEach {
            Timber.w("${it.label} // ${it.type}")
        }
        AlertDialog.Builder(requireContext())
            .setTitle(getString(R.string.select_audio_source))
            .setItems(sources.map { it.label }.toTypedArray()) { _, index ->
                Timber.w("Selected $index - ${sources[index]}")
                // The dialog items are built from sources in the same order, so the clicked index
                // picks the matching source.
                meetingViewModel.setAudioSource(sources[index])
            }
            .setNegativeButton(getString(R.string.cancel)) { _, _ -> Timber.w("Cancelled") }
            .create()
            .show()
    }

    /**
     * The flag flips first, so the branch below animates to the new state. Hiding slides the right
     * buttons off the right edge and the bottom buttons off the bottom edge, and moves the local
     * video to the bottom of its parent. Showing returns all three to their original positions.
     */
    private fun toggleButtonVisibility() {
        buttonsAreVisible = !buttonsAreVisible

        if (!buttonsAreVisible) {
            rightButtonsContainer?.let {
                ExpectAnim()
                    .expect(it)
                    .toBe(Expectations.outOfScreen(Gravity.RIGHT))
                    .toAnimation()
                    .start()
            }
            bottomButtonsContainer?.let {
                ExpectAnim()
                    .expect(it)
                    .toBe(Expectations.outOfScreen(Gravity.BOTTOM))
                    .toAnimation()
                    .start()
            }
            localVideoContainer?.let {
                ExpectAnim()
                    .expect(it)
                    .toBe(Expectations.bottomOfParent())
                    .toAnimation()
                    .start()
            }
        } else {
            rightButtonsContainer?.let {
                ExpectAnim()
                    .expect(it)
                    .toBe(Expectations.atItsOriginalPosition())
                    .toAnimation()
                    .start()
            }
            bottomButtonsContainer?.let {
                ExpectAnim()
                    .expect(it)
                    .toBe(Expectations.atItsOriginalPosition())
                    .toAnimation()
                    .start()
            }
            localVideoContainer?.let {
                ExpectAnim()
                    .expect(it)
                    .toBe(Expectations.atItsOriginalPosition())
                    .toAnimation()
                    .start()
            }
        }
    }

    /**
     * Dependencies are injected in onAttach, which runs before onCreate, so viewModelFactory is
     * set when the view models are created.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (requireActivity().application as TalveNoApplication).appComponent.inject(this)
    }
}

/**
 * Request code of the camera and microphone permission request.
 */
private const val PERMISSION_REQUEST_CODE = 102
