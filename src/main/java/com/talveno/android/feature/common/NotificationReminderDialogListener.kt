/*
 * Handles the two buttons of the notification reminder dialog, logging each choice to analytics
 * together with whether this is the first reminder. The dismiss button only records the event. The
 * settings button takes one of three paths, chosen by API level and by whether a power-saving
 * intent was given: open the in-app notification settings screen, launch that intent, or record a
 * dismiss.
 */
package com.talveno.android.feature.common

import android.content.Intent
import android.os.Build
import com.talveno.android.feature.customviews.ConfirmationListener
import com.talveno.android.utils.AnalyticsEvents
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.AnalyticsProperty
import com.talveno.android.viewmodels.NavigationScreen

class NotificationReminderDialogListener(
        private val isFirstReminder: Boolean,
        private val activity: MainActivity,
        private val powerSavingIntent: Intent?
) : ConfirmationListener {
    override fun onNegativeClick() {
        AnalyticsHelper.trackEvent(AnalyticsEvents.NOTIFICATION_REMINDER_POPUP, mapOf(
                AnalyticsProperty.SELECTED_OPTION to "Dismiss",
                AnalyticsProperty.IS_FIRST_REMINDER to isFirstReminder
        ))
    }

    override fun onPositiveClick() {
        // On API 23 (M) and above the intent is not used and navigation goes to the account
        // notification settings screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AnalyticsHelper.trackEvent(AnalyticsEvents.NOTIFICATION_REMINDER_POPUP, mapOf(
                    AnalyticsProperty.SELECTED_OPTION to "Settings",
                    AnalyticsProperty.IS_FIRST_REMINDER to isFirstReminder
            ))
            activity.userNavigationViewModel.setNavigationScreen(NavigationScreen.ACCOUNT_SETTING_NOTIFICATION)
        }
        else if (powerSavingIntent != null) {
            // Below API 23 with an intent, the logged power-saver option is the intent's component
            // package name, or "none" if it has no component.
            AnalyticsHelper.trackEvent(AnalyticsEvents.NOTIFICATION_REMINDER_POPUP, mapOf(
                    AnalyticsProperty.SELECTED_OPTION to "Settings",
                    AnalyticsProperty.NOTIFICAITON_REMINDER_POWER_SAVER_OPTION to (powerSavingIntent.component?.packageName ?: "none"),
                    AnalyticsProperty.IS_FIRST_REMINDER to isFirstReminder
            ))
            activity.startActivity(powerSavingIntent)
        } else {
            // Below API 23 with no intent, the positive click is logged as Dismiss and nothing
            // opens; the power-saver option here is always "none".
            AnalyticsHelper.trackEvent(AnalyticsEvents.NOTIFICATION_REMINDER_POPUP, mapOf(
                    AnalyticsProperty.SELECTED_OPTION to "Dismiss",
                    AnalyticsProperty.NOTIFICAITON_REMINDER_POWER_SAVER_OPTION to (powerSavingIntent?.component?.packageName ?: "none"),
                    AnalyticsProperty.IS_FIRST_REMINDER to isFirstReminder
            ))
        }
    }
}
