/*
 * Handles the "ANSWER_CALL" and "CANCEL_CALL" broadcasts for an incoming meeting call. Answering
 * opens MeetingActivity with the meeting id and display name copied across; declining only logs.
 * Every action, including an unknown one, stops IncomingMeetingCallService. Stopping the service
 * clears its running flag, so its timeout posts no missed-call notification.
 */
package com.talveno.android.feature.services

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.talveno.android.feature.health.hub.meeting.MeetingActivity

import timber.log.Timber

class IncomingMeetingCallActionReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {

        Timber.i("Starting IncomingMeetingCallActionReceiver")
        val action = intent?.action

        if (action == "ANSWER_CALL") {
            Timber.i("Action: Answer")
            val meetingActivity = Intent(context, MeetingActivity::class.java)
            meetingActivity.putExtra("argMeetingId", intent?.getStringExtra("argMeetingId"))
            meetingActivity.putExtra("argDisplayName", intent?.getStringExtra("argDisplayName"))
            // A receiver's context is not an activity, so starting one needs the new-task flag.
            meetingActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context?.startActivity(meetingActivity)
        } else if (action ?: "" == "CANCEL_CALL") {
            Timber.i("Action: Decline")
        }

        //Stop the service because it was consumed
        context?.stopService(Intent(context, IncomingMeetingCallService::class.java))

    }

}
