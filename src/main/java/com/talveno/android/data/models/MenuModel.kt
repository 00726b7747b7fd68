/*
 * Describes one menu entry by its MenuItemType and an optional GroupMenuItem, and derives from
 * them what is displayed. The label prefers the GroupMenuItem's text and falls back to a string
 * resource chosen by type. The icon resource depends on the type alone, while iconUrl and id come
 * only from the GroupMenuItem. Each value is recomputed on every read, and string lookups go
 * through TalveNoApplication.instance.
 */
package com.talveno.android.data.models

import com.talveno.android.TalveNoApplication
import com.talveno.android.R

/**
 * menuItem defaults to null, so an entry can be built from a type alone; such an entry has no icon
 * URL and no id.
 */
data class MenuModel(val type: MenuItemType, val menuItem: GroupMenuItem? = null) {
    /**
     * Not stored: each read looks the string up again through the application instance.
     */
    val menuLabel: String
        get() {
            // The type table is used only when the menuItem chain yields null, so a non-null empty
            // label from the GroupMenuItem is kept as is. WEB is the only type missing from the
            // table: MenuModel(MenuItemType.WEB) with no menuItem gives "".
            return menuItem?.menuLabel ?: when (type) {
                MenuItemType.HELP_AND_SUPPORT -> TalveNoApplication.instance.getString(R.string.help_and_support)
                MenuItemType.FAQ -> TalveNoApplication.instance.getString(R.string.frequently_asked_questions)
                MenuItemType.BOOK_APPOINTMENT -> TalveNoApplication.instance.getString(R.string.online_appointment_booking)
                MenuItemType.INVITE_FRIEND -> TalveNoApplication.instance.getString(R.string.refer_a_friend)
                MenuItemType.EDIT_PROFILE -> TalveNoApplication.instance.getString(R.string.edit_profile)
                MenuItemType.EDIT_MEDICAL_CONDITIONS -> TalveNoApplication.instance.getString(R.string.my_medical_conditions)
                MenuItemType.MY_MEASUREMENTS -> TalveNoApplication.instance.getString(R.string.measurements)
                MenuItemType.SETTINGS -> TalveNoApplication.instance.getString(R.string.settings)
                MenuItemType.NOTIFICATION_SETTINGS -> TalveNoApplication.instance.getString(R.string.notifications_settings)
                MenuItemType.ABOUT -> TalveNoApplication.instance.getString(R.string.about)
                MenuItemType.TERMS_AND_CONDITIONS -> TalveNoApplication.instance.getString(R.string.terms_and_conditions)
                MenuItemType.PRIVACY_POLICY -> TalveNoApplication.instance.getString(R.string.privacy_policy)
                MenuItemType.CMI -> TalveNoApplication.instance.getString(R.string.cmi)
                MenuItemType.PATIENT_BROCHURE -> TalveNoApplication.instance.getString(R.string.patient_brochure)
                MenuItemType.CONTACT_US -> TalveNoApplication.instance.getString(R.string.contact_us)
                MenuItemType.FINGERPRINT -> TalveNoApplication.instance.getString(R.string.fingerprint_pattern_unlock)
                MenuItemType.SIGN_OUT -> TalveNoApplication.instance.getString(R.string.sign_out)
                MenuItemType.INSIGHTS -> TalveNoApplication.instance.getString(R.string.insights)
                MenuItemType.SUBMIT_DOCUMENT -> TalveNoApplication.instance.getString(R.string.submit_document)
                MenuItemType.INSURERS -> TalveNoApplication.instance.getString(R.string.my_insurers)
                MenuItemType.HEALTH_INFO_ACCESS_CONTROL -> TalveNoApplication.instance.getString(R.string.share_my_health_info)
                MenuItemType.PERX_SPONSOR -> TalveNoApplication.instance.getString(R.string.my_perx_sponsor)
                MenuItemType.HEALTH_SUMMARY -> TalveNoApplication.instance.getString(R.string.my_perx_health_summary)
                MenuItemType.COMMUNITY_GUIDELINES -> TalveNoApplication.instance.getString(R.string.community_guidelines)
                MenuItemType.LIST_DOCUMENTS -> TalveNoApplication.instance.getString(R.string.my_documents)
                MenuItemType.SEND_LOGS -> TalveNoApplication.instance.getString(R.string.send_logs)
                else -> ""
            }
        }
    /**
     * menuItem is never consulted here, so an entry that has an iconUrl still gets a resource id;
     * any type not listed below falls back to ic_info.
     */
    val iconResId: Int
        get() {
            return when (type) {
                MenuItemType.FAQ -> R.drawable.ic_nav_faq
                MenuItemType.BOOK_APPOINTMENT -> R.drawable.ic_appointment_big
                MenuItemType.INVITE_FRIEND -> R.drawable.ic_refer_friend
                MenuItemType.EDIT_PROFILE -> R.drawable.ic_nav_edit_profile
                MenuItemType.EDIT_MEDICAL_CONDITIONS -> R.drawable.ic_medical_conditions
                MenuItemType.MY_MEASUREMENTS -> R.drawable.ic_measurement_big
                MenuItemType.SETTINGS -> R.drawable.ic_settings
                // SETTINGS and NOTIFICATION_SETTINGS share one icon, just as PRIVACY_POLICY and
                // COMMUNITY_GUIDELINES do below.
                MenuItemType.NOTIFICATION_SETTINGS -> R.drawable.ic_settings
                MenuItemType.ABOUT -> R.drawable.ic_nav_about
                MenuItemType.TERMS_AND_CONDITIONS -> R.drawable.ic_nav_terms_conditions
                MenuItemType.PRIVACY_POLICY -> R.drawable.ic_nav_privacy_policy
                MenuItemType.COMMUNITY_GUIDELINES -> R.drawable.ic_nav_privacy_policy
                MenuItemType.CONTACT_US -> R.drawable.ic_conversation_dark
                MenuItemType.FINGERPRINT -> R.drawable.ic_fingerprint_padding
                MenuItemType.SIGN_OUT -> R.drawable.ic_nav_sign_out
                MenuItemType.INSIGHTS -> R.drawable.ic_insights_big
                MenuItemType.SUBMIT_DOCUMENT -> R.drawable.ic_upload_big
                MenuItemType.INSURERS -> R.drawable.ic_insurers
                MenuItemType.HEALTH_INFO_ACCESS_CONTROL -> R.drawable.ic_padlock
                MenuItemType.PERX_SPONSOR -> R.drawable.ic_sponsor
                MenuItemType.HEALTH_SUMMARY -> R.drawable.health_summary
                MenuItemType.LIST_DOCUMENTS -> R.drawable.my_documents_icon
                MenuItemType.SEND_LOGS -> R.drawable.ic_send_logs
                else -> R.drawable.ic_info
            }
        }
    /**
     * Both this and id are null whenever no menuItem is attached.
     */
    val iconUrl: String?
        get() = menuItem?.iconUrl

    val id: String?
        get() = menuItem?.groupAppMenuItemId
}
