/*
 * Kinds of settings row that a SettingItem's type field can take.
 */
package com.talveno.android.data.models

enum class SettingItemType{
    FINGERPRINT_LOCK,
    SOUNDS,
    NOTIFICATION_SETTINGS,
    CONNECTED_APPS,
    GOOGLE_FIT,
    ANALYTICS_TOAST,
    NOTIFICATION_VIEWER,
    CUSTOM_ADDRESS,
    LANGUAGE
}
