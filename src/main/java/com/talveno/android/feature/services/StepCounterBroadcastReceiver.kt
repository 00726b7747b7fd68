/*
 * Starts StepCounterBackgroundService when a broadcast arrives, but only once the local store
 * contains "keyUserIsReady". On API 31 and up an alarm fires a foreground-service PendingIntent 10
 * seconds later. API 26–30 starts the service in the foreground immediately, and older versions
 * use a plain startService.
 */
package com.talveno.android.feature.services

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import com.talveno.android.data.LocalDataManagerHawkImpl
import com.talveno.android.utils.getPendingIntentCancelFlags
import com.talveno.android.utils.setAllowWhileIdleExactIfAllowed
import java.util.Date
import timber.log.Timber

class StepCounterBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        Timber.d("STARTING STEP COUNTER BR")
        // The receiver builds LocalDataManagerHawkImpl itself from the context instead of using
        // injection. context!! throws if the context is null.
        val formDataManager = LocalDataManagerHawkImpl(context!!)
        // Only the presence of the key is checked, not its value; without it the receiver returns
        // and starts nothing.
        if (!formDataManager.containsObject("keyUserIsReady")) return
        val serviceIntent = Intent(context, StepCounterBackgroundService::class.java)

        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.S) {
            // On Android 12+ the service is started through an alarm
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as? AlarmManager
            alarmManager?.let {
                val pendingIntent = PendingIntent.getForegroundService(context,
                    276, serviceIntent, getPendingIntentCancelFlags())
                // The trigger time is the current epoch milliseconds plus 10000, so 10 seconds
                // from now.
                it.setAllowWhileIdleExactIfAllowed(Date().time+ 10000, pendingIntent)
            }
        } else if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.O) {
            context.startForegroundService(serviceIntent)
        } else
            context.startService(serviceIntent)
    }

}
