/*
 * Shows a full-screen incoming meeting call that can appear over the lock screen and turn the
 * screen on, with the name from the argDisplayName extra and an animated answer button. Answering
 * and declining both first stop IncomingMeetingCallService and then close this screen. Answering
 * also opens MeetingActivity with the same meeting id and display name extras.
 */
package com.talveno.android.feature.health.hub.meeting

import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import com.talveno.android.R
import com.talveno.android.feature.common.base.BaseActivity
import com.talveno.android.feature.services.IncomingMeetingCallService
import com.talveno.android.utils.AnalyticsHelper
import com.skyfishjy.library.RippleBackground

class IncomingCallActivity : BaseActivity() {
    override fun setContentView() {
        setContentView(R.layout.activity_incoming_call)
    }

    override fun initializeViewModels() {

    }

    override fun setupViews() {
        // From API 27 the activity methods replace the window flags used on older versions; only
        // the older branch also adds FLAG_KEEP_SCREEN_ON.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
            setTurnScreenOn(true)
            (getSystemService(Context.KEYGUARD_SERVICE) as? KeyguardManager)?.requestDismissKeyguard(
                this,
                null,
            )
        } else {
            window.addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    or WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                    or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                    or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
            )
        }
        intent?.let { intent ->
            intent.getStringExtra("argDisplayName")?.let { displayName ->
                findViewById<TextView>(R.id.meetingNameTv).text = displayName
            }
        }
        AnalyticsHelper.ignoreView(findViewById<TextView>(R.id.meetingNameTv))

        findViewById<RippleBackground>(R.id.answerRipple).startRippleAnimation()

        findViewById<ImageView>(R.id.answerCallbtn).setOnClickListener {
            this.stopService(Intent(this, IncomingMeetingCallService::class.java))
            startActivity(
                Intent(this, MeetingActivity::class.java).apply {
                    // The extras are copied from this activity's intent, so a missing argMeetingId
                    // reaches MeetingActivity as null.
                    putExtra("argMeetingId", intent?.getStringExtra("argMeetingId"))
                    putExtra("argDisplayName", intent?.getStringExtra("argDisplayName"))
                },
            )
            finish()
        }

        findViewById<ImageView>(R.id.declineCallbtn).setOnClickListener {
            this.stopService(Intent(this, IncomingMeetingCallService::class.java))
            finish()
        }
    }
}
