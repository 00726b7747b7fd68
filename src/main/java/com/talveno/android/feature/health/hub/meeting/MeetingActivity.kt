package com.talveno.android.feature.health.hub.meeting

import android.content.Intent
import android.view.WindowManager
import com.talveno.android.R
import com.talveno.android.feature.common.base.BaseActivity
import com.talveno.android.feature.services.IncomingMeetingCallService

/**
 * Full-screen host of the video consultation. Reads the meeting id and the caller's display name
 * from the "argMeetingId" and "argDisplayName" extras and hands them to MeetingFragment.
 */
class MeetingActivity : BaseActivity() {

    override fun initializeViewModels() {
        // No-op: the fragment holds the meeting view model.
    }

    override fun setContentView() {
        setContentView(R.layout.activity_meeting)
    }

    override fun setupViews() {
        // The screen stays on for the whole call.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // The call is answered (also straight from the notification's Answer): the ringing stops, so its timer posts no missed call.
        stopService(Intent(this, IncomingMeetingCallService::class.java))
        if (supportFragmentManager.findFragmentById(R.id.fragment_container) == null) {
            loadFragment(
                MeetingFragment.newInstance(
                    intent.getStringExtra("argMeetingId"),
                    intent.getStringExtra("argDisplayName")
                ),
                null
            )
        }
    }
}
