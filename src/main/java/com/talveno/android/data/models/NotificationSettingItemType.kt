/*
 * Lists each kind a NotificationSettingItem's type can take; after the first six, comments group
 * the rest into what-to-show, community and permission sections.
 */
package com.talveno.android.data.models

enum class NotificationSettingItemType {
    NOTIFICAITON_MUTE_SOUND,
    NOTIFICATION_VIBRATE,
    NOTIFICATION_SOUND,
    NOTIFICATION_ON_TIME,
    NOTIFICATION_FOLLOW_UP_REMINDERS,
    NOTIFICATION_SNOOZE_TIMEFRAME,


    // WHAT TO SHOW
    HIDE_PERSONAL_DETAILS,

    // COMMUNITY / SOCIAL
    NOTIFICATION_POST_COMMUNITY,
    NOTIFICATION_REPLY_COMMUNITY,

    // PERMISSION
    NOTIFICATION_OVERRIDE_DO_NOT_DISTURB,
    NOTIFICATION_SHOW_BADGE,
}
