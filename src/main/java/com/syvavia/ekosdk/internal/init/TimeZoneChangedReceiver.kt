package com.syvavia.ekosdk.internal.init

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import org.joda.time.DateTimeZone
import java.util.TimeZone

/**
 * Keeps Joda-Time's default zone (used for every DateTime the SDK builds) equal to the device's
 * zone after the user changes it.
 */
internal class TimeZoneChangedReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == Intent.ACTION_TIMEZONE_CHANGED) {
            DateTimeZone.setDefault(DateTimeZone.forTimeZone(TimeZone.getDefault()))
        }
    }
}
