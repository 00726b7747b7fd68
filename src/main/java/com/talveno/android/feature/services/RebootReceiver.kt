/*
 * Starts NotificationSchedulerService whenever this receiver gets a broadcast; the intent action
 * is never checked. On API 31 and up it schedules an alarm 30 seconds ahead that fires a
 * foreground-service PendingIntent. On API 26–30 it starts the service directly in the foreground,
 * and on older versions it starts it as a plain service.
 */
package com.talveno.android.feature.services

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import com.talveno.android.utils.getPendingIntentCancelFlags
import com.talveno.android.utils.setAllowWhileIdleExactIfAllowed
import java.util.Date
import timber.log.Timber

class RebootReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        Timber.d("STARTING REBOOT RECEIVER")
        // context!! throws a NullPointerException if the broadcast delivers a null context.
        val scheduledIntent = NotificationSchedulerService.createIntent(context!!)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // The "argForegroundService" flag is set on both foreground paths but not on the pre-O
            // startService path.
            scheduledIntent.putExtra("argForegroundService", true)
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as? AlarmManager
            alarmManager?.let {
                val pendingIntent = PendingIntent.getForegroundService(context,
                    271, scheduledIntent,
                    getPendingIntentCancelFlags())
                // Date().time plus 30000 ms puts the trigger 30 seconds from now.
                it.setAllowWhileIdleExactIfAllowed(Date().time + 30000, pendingIntent)
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            scheduledIntent.putExtra("argForegroundService", true)
            context.startForegroundService(scheduledIntent)
        } else {
            context.startService(scheduledIntent)
        }
    }

}
