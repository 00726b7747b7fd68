/*
 * Holds a user's notification preferences and converts them to and from the flat list of
 * NotificationSettingItem rows shown on a settings screen. getSettingList builds the rows from the
 * current fields, updateSettings copies edited rows back into the fields, and settingsChanged
 * compares rows against the fields without changing anything. The chosen sound does not travel
 * through the row's value: getSettingList sets isSelected on a RingtoneModel, and updateSettings
 * reads the sound id back from whichever model in its ringtone list is flagged.
 */
package com.talveno.android.data.models

import android.content.Context
import android.os.Build
import android.os.PowerManager
import com.talveno.android.R
import timber.log.Timber

/**
 * A followUp of 0 turns follow-up reminders off (see shouldAddReminders); snooze has no such
 * special value here.
 */
data class NotificationSettings constructor(
    var mute: Boolean = false,
    var vibrate: Boolean = true,
    var sound: String = "bells",
    var followUp: Int = 30,
    var snooze: Int = 15,
    var hidePersonal: Boolean = false,
    var communityPosts: Boolean = false,
    var communityReplies: Boolean = true,
    var overrideDND: Boolean = false,
    var notificationBadge: Boolean = true
) {
    /**
     * Any non-zero value counts as enabled, negative values included.
     */
    fun shouldAddReminders() = followUp != 0

    fun getSettingList(
        context: Context,
        ringtoneList: List<RingtoneModel>,
        canOverrideDND: Boolean
    ): List<NotificationSettingItem> {
        // Rows are added in a fixed order; the on-time reminder row exists only on API 23 and
        // above, so positions after it shift on older devices.
        val list = mutableListOf<NotificationSettingItem>()
        val muteCapItem =
            NotificationSettingItem(
                name = context.getString(R.string.mute_sound),
                type = NotificationSettingItemType.NOTIFICAITON_MUTE_SOUND,
                isOn = mute,
            )
        list.add(muteCapItem)
        val vibrateCapItem =
            NotificationSettingItem(
                name = context.getString(R.string.vibrate),
                type = NotificationSettingItemType.NOTIFICATION_VIBRATE,
                isOn = vibrate,
            )
        list.add(vibrateCapItem)
        // If no ringtone id equals sound (say "bells" is missing), the first ringtone is used
        // instead; with an empty list nothing is selected and the row shows "".
        var selectedRingtone =
            ringtoneList.firstOrNull { it.id == sound }
                ?: ringtoneList.firstOrNull()
        // This changes the caller's model; flags already set on other models in the list are not
        // cleared here.
        selectedRingtone?.isSelected = true

        list.add(
            NotificationSettingItem(
                name = context.getString(R.string.notification_sound),
                type = NotificationSettingItemType.NOTIFICATION_SOUND,
                isOn = false,
                valueStringSelected = selectedRingtone?.name ?: ""
            )
        )
        // isIgnoringBatteryOptimizations needs API 23, so older devices get no on-time row at all.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // Check for on time reminder permission
            val pwr = context.getSystemService(Context.POWER_SERVICE) as PowerManager
            val isIgnoring = pwr.isIgnoringBatteryOptimizations(context.packageName)
            // The state comes from the system's battery-optimization exemption for this package,
            // not from any stored field.
            val onTimeRemindersItem = NotificationSettingItem(
                name = context.getString(R.string.enable_on_time_reminders),
                type = NotificationSettingItemType.NOTIFICATION_ON_TIME,
                isOn = isIgnoring,
                canOnlyBeTurnedOn = true
            )
            list.add(onTimeRemindersItem)
        }
        list.add(
            NotificationSettingItem(
                name = context.getString(R.string.follow_up_reminders),
                type = NotificationSettingItemType.NOTIFICATION_FOLLOW_UP_REMINDERS,
                isOn = false,
                valueIntSelected = followUp
            )
        )
        list.add(
            NotificationSettingItem(
                name = context.getString(R.string.snooze_timeframe),
                type = NotificationSettingItemType.NOTIFICATION_SNOOZE_TIMEFRAME,
                isOn = false,
                valueIntSelected = snooze
            )
        )
        list.add(
            NotificationSettingItem(
                name = context.getString(R.string.hide_personal_details_in_notifications),
                type = NotificationSettingItemType.HIDE_PERSONAL_DETAILS,
                isOn = hidePersonal
            )
        )
        list.add(
            NotificationSettingItem(
                name = context.getString(R.string.new_activity_community),
                type = NotificationSettingItemType.NOTIFICATION_POST_COMMUNITY,
                isOn = communityPosts
            )
        )
        // The state comes from the canOverrideDND argument, not the stored overrideDND field;
        // communityReplies gets no row in this list.
        val dndItem = NotificationSettingItem(
            name = context.getString(R.string.override_do_not_disturb),
            type = NotificationSettingItemType.NOTIFICATION_OVERRIDE_DO_NOT_DISTURB,
            isOn = canOverrideDND,
            canOnlyBeTurnedOn = true
        )
        list.add(dndItem)
        val notiBadgeItem = NotificationSettingItem(
            name = context.getString(R.string.show_notification_badge),
            type = NotificationSettingItemType.NOTIFICATION_SHOW_BADGE,
            isOn = notificationBadge
        )
        list.add(notiBadgeItem)
        return list
    }

    /**
     * Each recognised row overwrites its field; types with no branch, such as the on-time row, are
     * ignored, and if a type repeats, the last row wins.
     */
    fun updateSettings(newSettings: List<NotificationSettingItem>, ringtoneList: List<RingtoneModel>) {
        newSettings.forEach {
            when (it.type) {
                NotificationSettingItemType.NOTIFICAITON_MUTE_SOUND -> {
                    mute = it.isOn
                }
                NotificationSettingItemType.NOTIFICATION_VIBRATE -> {
                    vibrate = it.isOn
                }
                NotificationSettingItemType.NOTIFICATION_SOUND -> {
                    // Here `it` is the ringtone, not the row; with no flagged ringtone the sound
                    // becomes "default", not the constructor's "bells".
                    sound = ringtoneList.firstOrNull { it.isSelected }?.id
                        ?: "default"
                }
                NotificationSettingItemType.NOTIFICATION_FOLLOW_UP_REMINDERS -> {
                    // A null value resets to 30, the constructor default, rather than keeping the
                    // old value.
                    followUp = it.valueIntSelected ?: 30
                }
                NotificationSettingItemType.NOTIFICATION_SNOOZE_TIMEFRAME -> {
                    // A null value resets to 15, the constructor default.
                    snooze = it.valueIntSelected ?: 15
                }
                NotificationSettingItemType.HIDE_PERSONAL_DETAILS -> {
                    hidePersonal = it.isOn
                }
                NotificationSettingItemType.NOTIFICATION_POST_COMMUNITY -> {
                    communityPosts = it.isOn
                }
                NotificationSettingItemType.NOTIFICATION_REPLY_COMMUNITY -> {
                    communityReplies = it.isOn
                }
                NotificationSettingItemType.NOTIFICATION_OVERRIDE_DO_NOT_DISTURB -> {
                    overrideDND = it.isOn
                }
                NotificationSettingItemType.NOTIFICATION_SHOW_BADGE -> {
                    notificationBadge = it.isOn
                }
                else -> {
                }
            }
        }
    }

    /**
     * Returns true at the first row that differs and logs which one; sound, reply, do-not-disturb
     * and badge rows are never compared.
     */
    fun settingsChanged(settingItems: List<NotificationSettingItem>): Boolean {
        settingItems.forEach {
            when (it.type) {
                NotificationSettingItemType.NOTIFICAITON_MUTE_SOUND -> {
                    if (mute != it.isOn) {
                        Timber.d("Mute changed")
                        return true
                    }
                }
                NotificationSettingItemType.NOTIFICATION_VIBRATE -> {
                    if (vibrate != it.isOn) {
                        Timber.d("Vibrate changed")
                        return true
                    }
                }
                NotificationSettingItemType.NOTIFICATION_FOLLOW_UP_REMINDERS -> {
                    // A null valueIntSelected never equals the Int field, so it always counts as a
                    // change.
                    if (followUp != it.valueIntSelected){
                        Timber.d("Follow up changed")
                        return true
                    }
                }
                NotificationSettingItemType.NOTIFICATION_SNOOZE_TIMEFRAME -> {
                    if (snooze != it.valueIntSelected) {
                        Timber.d("Snooze changed")
                        return true
                    }
                }
                NotificationSettingItemType.HIDE_PERSONAL_DETAILS -> {
                    if (hidePersonal != it.isOn) {
                        Timber.d("Hide personal details changed")
                        return true
                    }
                }
                NotificationSettingItemType.NOTIFICATION_POST_COMMUNITY -> {
                    if (communityPosts != it.isOn) {
                        Timber.d("Community changed")
                        return true
                    }
                }
                else -> {
                }
            }
        }

        // Also reached for an empty list.
        return false
    }

}
