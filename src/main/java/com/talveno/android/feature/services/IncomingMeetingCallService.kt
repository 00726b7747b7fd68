/*
 * Runs as a foreground service while a meeting call rings and shows the call notification. After
 * 45 seconds it turns an unanswered call into a missed-call notification. serviceRunning links the
 * two: onDestroy clears it when the service is stopped, and the delayed task checks it before
 * notifying.
 */
package com.talveno.android.feature.services

import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.IBinder

import com.talveno.android.TalveNoApplication
import com.talveno.android.utils.VoIPUtils

import timber.log.Timber

class IncomingMeetingCallService : Service() {

    private var serviceRunning = false

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {

        Timber.w("Starting IncomingMeetingCallService")

        // A missing intent or missing extras fall back to empty strings, so the notifications are
        // still built.
        val meetingName = if (intent != null && intent.getStringExtra("argDisplayName") != null) intent.getStringExtra("argDisplayName")!! else ""
        val meetingId = intent?.getStringExtra("argMeetingId") ?: ""

        val notification = VoIPUtils.createVoIPNotification(meetingName, meetingId)
        startForeground(50, notification)

        val service = this
        this.serviceRunning = true

        // Handler() binds to the looper of the calling thread, which is the main thread for
        // onStartCommand.
        Handler().postDelayed({

            Timber.w("Stopping IncomingMeetingCallService after inactivity ")
            if (service.serviceRunning){
                Timber.w("Missed call")

                // The id comes from the meeting id's hash, made non-negative with abs, so missed
                // calls for the same meeting replace each other; an empty id gives 0.
                val id = kotlin.math.abs(meetingId.hashCode())
                val missedCallNotification: Notification = VoIPUtils.createMissedCallNotification(meetingName, id)
                val manager = TalveNoApplication.instance.getSystemService(NOTIFICATION_SERVICE) as NotificationManager
                Timber.d("Notifying missed call: $id // notimanager: $manager // Notification: $missedCallNotification")
                manager.notify(id, missedCallNotification)
            }
            else{
                Timber.w("The service was already consumed")
            }

            // stopSelf(startId) stops the service only if no newer start request has arrived, so a
            // later call keeps it running.
            service.stopSelf(startId)

        }, 45000)//45 second timer

        // The service is not restarted after its process is killed, so no call rings without
        // its extras.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        Timber.w("Destroying incoming call service")
        this.serviceRunning = false
        super.onDestroy()
    }

}
