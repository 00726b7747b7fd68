/*
 * Maps a menu entry to the Intent that opens its screen, and records an analytics event for most
 * entries along the way. getIntentForMenu switches on the entry's type. Most types return an
 * explicit Intent for one Activity. The terms, privacy and about entries reuse WebViewActivity
 * with a title and URL passed as extras. The invite entry wraps a plain-text share in a system
 * chooser. Types without a branch yield null, so callers must check for null before starting
 * anything.
 */
package com.talveno.android.utils

import android.content.Context
import android.content.Intent
import com.talveno.android.R
import com.talveno.android.data.models.MenuItemType
import com.talveno.android.data.models.MenuModel
import com.talveno.android.feature.account.healthinfoaccess.HealthInformationAccessControlActivity
import com.talveno.android.feature.account.help.HelpAndSupportActivity
import com.talveno.android.feature.account.insurers.InsurersActivity
import com.talveno.android.feature.account.medicalconditions.MedicalConditionsActivity
import com.talveno.android.feature.account.settings.SettingsActivity
import com.talveno.android.feature.account.settings.notifications.NotificationSettingsActivity
import com.talveno.android.feature.account.sponsor.MySponsorActivity
import com.talveno.android.feature.account.web.WebViewActivity
import com.talveno.android.feature.health.hub.healthsummary.HealthSummaryActivity
import com.talveno.android.feature.health.hub.insights.InsightsActivity
import com.talveno.android.feature.health.hub.measurements.MyMeasurementsResultsTabActivity
import com.talveno.android.feature.health.hub.mydocuments.MyDocumentsActivity
import timber.log.Timber

object IntentHelper {
    /**
     * Builds a new Intent on each call. The analytics event is recorded while the Intent is built,
     * before the caller starts it, so the event is logged even if the caller never launches the
     * Intent. The context serves both to build explicit component Intents and to read string
     * resources for URLs and titles.
     */
    fun getIntentForMenu(menuModel: MenuModel, context: Context): Intent? {
        when (menuModel.type) {
            MenuItemType.HELP_AND_SUPPORT -> {
                Timber.d("HELP AND SUPPORT")
                AnalyticsHelper.trackEvent(AnalyticsEvents.HELP_LINE)
                return Intent(context, HelpAndSupportActivity::class.java)
            }
            MenuItemType.LIST_DOCUMENTS -> {
                Timber.d("LIST DOCUMENTS")
                AnalyticsHelper.trackEvent(AnalyticsEvents.MY_DOCUMENTS)
                return Intent(context, MyDocumentsActivity::class.java)
            }
            MenuItemType.TERMS_AND_CONDITIONS -> {
                AnalyticsHelper.trackEvent(AnalyticsEvents.TERMS)
                // The title and URL travel as the string extras "argTitle" and "argUrl". The title
                // is the menu entry's own label, so the page header matches what the user tapped.
                // The URL comes from a string resource, so changing the link means editing that
                // resource, not this code.
                return Intent(context, WebViewActivity::class.java).apply {
                    putExtra("argTitle", menuModel.menuLabel)
                    putExtra(
                        "argUrl",
                        context.resources.getString(R.string.terms_url))
                }
            }
            MenuItemType.PRIVACY_POLICY -> {
                AnalyticsHelper.trackEvent(AnalyticsEvents.PRIVACY)
                return Intent(context, WebViewActivity::class.java).apply {
                    putExtra("argTitle", menuModel.menuLabel)
                    putExtra(
                        "argUrl",
                        context.resources.getString(R.string.privacy_policy_url))
                }
            }
            MenuItemType.HEALTH_SUMMARY -> {
                Timber.d("HEALTH SUMMARY")
                AnalyticsHelper.trackEvent(AnalyticsEvents.HEALTH_TAB_SUMMARY)
                return Intent(context, HealthSummaryActivity::class.java)
            }
            MenuItemType.INVITE_FRIEND -> {
                AnalyticsHelper.trackEvent(AnalyticsEvents.INVITE_FRIEND)
                // ACTION_SEND with the "text/plain" type lets any app that accepts shared text
                // receive the link held in R.string.perx_share_link.
                val sendIntent: Intent = Intent().apply {
                    action = Intent.ACTION_SEND
                    type = "text/plain"
                    putExtra(
                        Intent.EXTRA_TEXT, context.resources.getString(R.string.perx_share_link))
                }
                // createChooser makes the user pick the target app each time, instead of a
                // remembered default app handling it. R.string.share_link_using is the chooser's
                // title.
                return Intent.createChooser(
                    sendIntent, context.resources.getString(R.string.share_link_using))
            }
            MenuItemType.EDIT_MEDICAL_CONDITIONS -> {
                Timber.d("Edit Medical Conditions")
                AnalyticsHelper.trackEvent(AnalyticsEvents.EDIT_MEDICAL_CONDITIONS)
                return Intent(context, MedicalConditionsActivity::class.java)
            }
            MenuItemType.MY_MEASUREMENTS -> {
                Timber.d("My Measurements")
                AnalyticsHelper.trackEvent(AnalyticsEvents.MY_MEASUREMENTS)
                return Intent(context, MyMeasurementsResultsTabActivity::class.java)
            }
            MenuItemType.PERX_SPONSOR -> {
                Timber.d("Perx Sponsor")
                AnalyticsHelper.trackEvent(AnalyticsEvents.MY_PERX_SPONSOR)
                return Intent(context, MySponsorActivity::class.java)
            }
            // ABOUT is the only web-page entry here that records no analytics event. It opens the
            // R.string.perx_url page in the same WebViewActivity.
            MenuItemType.ABOUT -> {
                Timber.d("ABOUT")
                return Intent(context, WebViewActivity::class.java).apply {
                    putExtra("argTitle", menuModel.menuLabel)
                    putExtra(
                        "argUrl",
                        context.resources.getString(R.string.perx_url))
                }
            }
            MenuItemType.SETTINGS -> {
                Timber.d("SETTINGS")
                AnalyticsHelper.trackEvent(AnalyticsEvents.SETTINGS)
                return Intent(context, SettingsActivity::class.java)
            }
            MenuItemType.NOTIFICATION_SETTINGS -> {
                Timber.d("SETTINGS")
                AnalyticsHelper.trackEvent(AnalyticsEvents.NOTIFICAITON_SETTINGS)
                return Intent(context, NotificationSettingsActivity::class.java)
            }
            MenuItemType.INSIGHTS -> {
                Timber.d("Insights")
                AnalyticsHelper.trackEvent(AnalyticsEvents.INSIGHTS)
                return Intent(context, InsightsActivity::class.java)
            }
            MenuItemType.INSURERS -> {
                Timber.d("Insurers")
                AnalyticsHelper.trackEvent(AnalyticsEvents.EDIT_INSURERS)
                return Intent(context, InsurersActivity::class.java)
            }
            MenuItemType.HEALTH_INFO_ACCESS_CONTROL -> {
                Timber.d("Healh Info Acess Control")
                AnalyticsHelper.trackEvent(AnalyticsEvents.VIEW_HEALTH_ACCESS_PERMISSIONS)
                return Intent(context, HealthInformationAccessControlActivity::class.java)
            }
            else -> {
            }
        }
        // Reached only by types without a branch above. The caller gets null and no analytics
        // event is recorded.
        return null
    }

}
