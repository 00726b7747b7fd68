/*
 * Manages the app's notification channels. Android ignores later changes to an existing channel's
 * sound, vibration and importance, so createOrUpdateChannel deletes the channel whose id is stored
 * under "PerxChannel". It then registers a fresh channel with a random id that carries the user's
 * do-not-disturb, sound, vibration and badge choices, and stores the new id. getChannelIdFromId
 * reuses a given id only while that channel exists and its badge setting matches, and otherwise
 * recreates the channel. A separate fixed, low-importance, silent channel serves foreground work.
 */
package com.talveno.android.utils

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import com.talveno.android.TalveNoApplication
import com.talveno.android.R
import com.talveno.android.data.LocalDataManagerHawkImpl
import com.talveno.android.data.models.NotificationSettings
import java.util.UUID
import timber.log.Timber

class NotificationUtils {

    companion object {

        /**
         * Fixed id for the foreground channel, kept apart from the rotating id that
         * createOrUpdateChannel stores under "PerxChannel".
         */
        private const val channelId = "ForegroundSilentChannel"

        /**
         * Calls NotificationChannel APIs without a version check, so it needs Android 8.0 or
         * later. It returns the id of the newly registered channel.
         */
        fun createOrUpdateChannel(notificationSettings: NotificationSettings): String {
            val context = TalveNoApplication.instance
            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val localDataManagerImpl = LocalDataManagerHawkImpl(context)

            var currentChannel: String? =
                localDataManagerImpl.getObject("PerxChannel", String::class.java)

            // Delete old channels
            currentChannel?.let {
                val channels = notificationManager.notificationChannels
                for (channel in channels) {
                    if (channel.id == currentChannel) {
                        notificationManager.deleteNotificationChannel(channel.id)
                    }
                }
            }

            // A random UUID gives a brand-new channel on each call, so all current settings take
            // effect instead of the old channel's settings.
            currentChannel = UUID.randomUUID().toString()
            val notificationImportance: Int =
                if (notificationSettings.overrideDND) {
                    NotificationManager.IMPORTANCE_HIGH
                } else {
                    NotificationManager.IMPORTANCE_DEFAULT
                }

            // Create new
            val notificationChannel =
                NotificationChannel(
                    currentChannel, context.getString(R.string.perx_health), notificationImportance)

            if (notificationSettings.overrideDND) {
                Timber.d("Setting bypass dnd")
                notificationChannel.setBypassDnd(true)
            }

            // If custom ringtone exists, assign it
            val ringtoneId =
                localDataManagerImpl.getObject("keyRingtoneId", Int::class.java)
            if (ringtoneId != null && !notificationSettings.mute) {
                val path =
                    Uri.parse("android.resource://" + context.packageName + "/" + ringtoneId)

                val audioAttributes =
                    AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .build()

                notificationChannel.enableLights(true)
                notificationChannel.setSound(path, audioAttributes)
            } else if (notificationSettings.mute) {
                notificationChannel.setSound(null, null)
            }

            // Enable or disable vibration
            notificationChannel.enableVibration(notificationSettings.vibrate)

            // Active 8.0 badge
            notificationChannel.setShowBadge(notificationSettings.notificationBadge)

            notificationManager.createNotificationChannel(notificationChannel)
            // The id is saved only after the channel is registered, so the next call deletes
            // exactly this channel.
            localDataManagerImpl.saveObject(
                "PerxChannel", notificationChannel.id)

            return notificationChannel.id
        }

        /**
         * Returns channelId unchanged when that channel exists and its badge flag matches the
         * settings. Only the badge is compared, so other setting changes don't cause recreation
         * here. In every other case it returns the id that createOrUpdateChannel creates.
         */
        fun getChannelIdFromId(
            channelId: String,
            notificationSettings: NotificationSettings
        ): String {
            val context = TalveNoApplication.instance
            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val channels = notificationManager.notificationChannels
            for (channel in channels) {
                if (channel.id == channelId) {
                    if (channel.canShowBadge() != notificationSettings.notificationBadge) {
                        return createOrUpdateChannel(notificationSettings)
                    }
                    return channelId
                }
            }
            return createOrUpdateChannel(notificationSettings)
        }

        /**
         * On Android 8.0 and later, this registers the channel once, found by its id, with low
         * importance, no sound and secret lock-screen visibility. On older versions channels don't
         * exist and only the id is returned.
         */
        fun getForegroundNotificationChannel(context: Context): String {
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val isNotificationChannelActive: Boolean
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                isNotificationChannelActive =
                    manager.notificationChannels.any { it.id == channelId }
                if (!isNotificationChannelActive) {
                    // Register notification channel
                    NotificationChannel(
                        channelId,
                        context.getString(R.string.perx_health),
                        NotificationManager.IMPORTANCE_LOW)
                        .apply {
                            setSound(null, null)
                            lockscreenVisibility = Notification.VISIBILITY_SECRET
                        }
                        .also(manager::createNotificationChannel)
                }
            }
            return channelId
        }

        /**
         * True when the user has exempted this app from battery optimization. The PowerManager
         * call needs Android 6.0 or later.
         */
        fun isIgnoringBatteryOptimization(context: Context): Boolean {
            val manager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
            return manager.isIgnoringBatteryOptimizations(context.packageName)
        }
    }
}
