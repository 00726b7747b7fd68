package com.talveno.android.utils

enum class TrackingLibrary {
    INTERCOM, AMPLITUDE, FIREBASE, HEAP;

    /**
     * Personal names and email may only go to Intercom.
     */
    fun isAllowed(key: AnalyticsProperty): Boolean {
        // Properties not listed reach every library through else, so a new sensitive property must
        // be listed here to be restricted.
        return when (key) {
            // Fields that will only be sent to Intercom and not to other services
            AnalyticsProperty.FIRST_NAME,
            AnalyticsProperty.LAST_NAME,
            AnalyticsProperty.USERNAME,
            AnalyticsProperty.FULL_NAME,
            AnalyticsProperty.USER_EMAIL -> this == INTERCOM
            // Not sent to any service
            AnalyticsProperty.AFFILIATION -> false
            // Fields that will be sent to every service
            AnalyticsProperty.MED_ID,
            AnalyticsProperty.AFFILIATION_GROUP_ID -> this == INTERCOM || this == AMPLITUDE || this == FIREBASE || this == HEAP
            // Fields that will not be shared with Intercom
            AnalyticsProperty.NOTIFICATION_TITLE,
            AnalyticsProperty.MED_NAME,
            AnalyticsProperty.MEDICATION_LIST,
            AnalyticsProperty.USER_CONDITION,
            AnalyticsProperty.USER_BIRTH_YEAR,
            AnalyticsProperty.USER_SEX
            -> this == AMPLITUDE || this == FIREBASE
            // Only sent to Amplitude
            AnalyticsProperty.REQUEST_DATA,
            AnalyticsProperty.RESPONSE_DATA -> this == AMPLITUDE
            else -> true
        }
    }
}
