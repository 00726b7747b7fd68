/*
 * Starts MeasurementSynchronizerService on a broadcast, but only when local storage holds the
 * "keyUserIsReady" entry. From API 31 it schedules the start through AlarmManager, 30 seconds
 * ahead, as a foreground-service PendingIntent. On API 26 to 30 it starts a foreground service
 * directly, and below that a plain service.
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

class MeasurementSynchronizerBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        Timber.d("STARTING STEP COUNTER BR")

        val service = Intent(context, MeasurementSynchronizerService::class.java)

        // The context is unwrapped with !!, so a null context throws here before any check.
        val dataManager = LocalDataManagerHawkImpl(context!!)

        //If the user is not ready, no need to start the service
        if (!dataManager.containsObject("keyUserIsReady")){
            return
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as? AlarmManager
            // If the alarm service is unavailable, nothing is scheduled and the service is not
            // started.
            if (alarmManager != null){
                val serviceIntent = PendingIntent.getForegroundService(
                    context,
                    271,
                    service,
                    getPendingIntentCancelFlags()
                )

                // The target is the current wall-clock time plus 30000 ms. Whether an exact alarm
                // is used is left to setAllowWhileIdleExactIfAllowed.
                alarmManager.setAllowWhileIdleExactIfAllowed(Date().time + 30000, serviceIntent)
            }
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(service)
        } else {
            context.startService(service)
        }
    }

}
