/*
 * Kinds of menu entry that MenuModel maps to a label and an icon; HELP_AND_SUPPORT, CMI,
 * PATIENT_BROCHURE and WEB get the default icon, and WEB gets an empty label unless a
 * GroupMenuItem supplies one.
 */
package com.talveno.android.data.models

enum class MenuItemType {
    HELP_AND_SUPPORT,
    FAQ,
    BOOK_APPOINTMENT,
    INVITE_FRIEND,
    EDIT_PROFILE,
    EDIT_MEDICAL_CONDITIONS,
    MY_MEASUREMENTS,
    SETTINGS,
    NOTIFICATION_SETTINGS,
    ABOUT,
    TERMS_AND_CONDITIONS,
    PRIVACY_POLICY,
    CMI,
    PATIENT_BROCHURE,
    CONTACT_US,
    FINGERPRINT,
    SIGN_OUT,
    INSIGHTS,
    SUBMIT_DOCUMENT,
    LIST_DOCUMENTS,
    WEB,
    INSURERS,
    HEALTH_INFO_ACCESS_CONTROL,
    PERX_SPONSOR,
    HEALTH_SUMMARY,
    COMMUNITY_GUIDELINES,
    SEND_LOGS
}
