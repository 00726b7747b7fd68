/*
 * Home-screen widget provider that marks the widget as active in local storage, draws its layout
 * and starts a widget update service. On each update it saves the keyWidgetActive flag and then
 * handles every widget id in turn. For each id it pushes the bare layout and starts the service.
 * On Android 12 and above the service is started through an exact alarm ten seconds later, on
 * Android 8 to 11 as a foreground service, and on older versions as a plain service. Deleting
 * widgets removes the flag again.
 */
package com.talveno.android.feature.customviews

import android.app.AlarmManager
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.os.Build
import android.widget.RemoteViews
import com.talveno.android.R
import com.talveno.android.data.LocalDataManagerHawkImpl
import com.talveno.android.feature.services.WidgetUpdateService
import com.talveno.android.utils.getPendingIntentCancelFlags
import com.talveno.android.utils.setAllowWhileIdleExactIfAllowed
import timber.log.Timber
import java.util.Date

class PerxWidget : AppWidgetProvider() {
    override fun onUpdate(context: Context?,
                          appWidgetManager: AppWidgetManager?,
                          appWidgetIds: IntArray?
    ) {
        // Perform this loop procedure for each widget that belongs to this
        // provider.
        Timber.w("Need to  update widget")
        context?.let { it ->
            val dataManager = LocalDataManagerHawkImpl(it)
            // The flag is written before the null check on appWidgetIds, so it is set even when no
            // ids arrive; onDeleted removes this same key.
            dataManager.saveObject("keyWidgetActive", true)
        }
        appWidgetIds?.forEach { _appWidgetId ->
                updateAppWidget(context, appWidgetManager, _appWidgetId)
            }
        super.onUpdate(context, appWidgetManager, appWidgetIds)
    }

    private fun updateAppWidget(context: Context?, appWidgetManager: AppWidgetManager?, appWidgetId: Int) {
        // Construct the RemoteViews object
        val views = RemoteViews(context?.packageName, R.layout.perx_widget)
        // The layout is sent with no view data bound, and the service start below follows on every
        // call.
        appWidgetManager?.updateAppWidget(appWidgetId, views)

        Timber.w("Calling startservice")
        val _intent = Intent(context, WidgetUpdateService::class.java)
        // From Android 12 the service is not started directly here; an alarm delivers a
        // foreground-service PendingIntent instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            Timber.w("Using the >= widget variation")
            // If the context is null or the service is not an AlarmManager, nothing is scheduled
            // and no error is raised.
            val alarmManager = context?.getSystemService(Context.ALARM_SERVICE) as? AlarmManager
            // Request code 274 is shared by every widget id, so each pass of the loop targets the
            // same PendingIntent rather than creating one per widget.
            alarmManager?.let { _alarmManager ->
                val pIntent = PendingIntent.getForegroundService(context, 274, _intent, getPendingIntentCancelFlags())
                    // Fire the update service ten seconds from now
                    _alarmManager.setAllowWhileIdleExactIfAllowed(Date().time + 10000, pIntent)
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Android 8 to 11 use startForegroundService, which the platform expects for
                // services started from the background.
                context?.startForegroundService(_intent)
            } else {
                context?.startService(_intent)
            }
        }
    }

    override fun onDeleted(context: Context?, appWidgetIds: IntArray?) {
        Timber.w("Deleting widget!")
        context?.let { it ->
            val dataManager = LocalDataManagerHawkImpl(it)
            // The flag is cleared whenever any widget is deleted, even if other instances of this
            // widget still remain.
            dataManager.removeObject("keyWidgetActive")
        }
        super.onDeleted(context, appWidgetIds)
    }
}
