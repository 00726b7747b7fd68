/*
 * Builds Android notifications for incoming and missed calls; it creates them but does not post
 * them, so the caller must pass the returned Notification to a NotificationManager. For an
 * incoming call, createVoIPNotification first makes sure the "PerxVoIP2" ringtone channel exists,
 * then builds three PendingIntents: a full-screen IncomingCallActivity launch, a MeetingActivity
 * answer launch and a CANCEL_CALL broadcast for decline. For a missed call,
 * createMissedCallNotification picks a channel from the stored "PerxChannel" entry and the saved
 * NotificationSettings, and sends taps to MainActivity. Both builders read
 * TalveNoApplication.instance, so the application must be initialized before either is called.
 */
package com.talveno.android.utils

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.os.Build
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan

import androidx.core.app.NotificationCompat
import androidx.core.content.res.ResourcesCompat

import com.talveno.android.TalveNoApplication
import com.talveno.android.R
import com.talveno.android.data.LocalDataManagerHawkImpl
import com.talveno.android.data.models.NotificationSettings
import com.talveno.android.feature.common.MainActivity
import com.talveno.android.feature.health.hub.meeting.IncomingCallActivity
import com.talveno.android.feature.health.hub.meeting.MeetingActivity
import com.talveno.android.feature.services.IncomingMeetingCallActionReceiver

class VoIPUtils {

    companion object {

        /**
         * A missing "type" key yields null, which is not equal to "voip", so the result is false.
         */
        fun isVoIPNotification(message: Map<String, String>): Boolean {
            return message["type"] == "voip"
        }

        fun createVoIPNotification(
            meetingName: String,
            meetingId: String
        ): Notification {
            val application = TalveNoApplication.instance
            val context = application.applicationContext

            // Build intents
            val fullScreenIntent = createFullScreenIntent(context, meetingId, meetingName)
            // The same answer PendingIntent is used both for tapping the notification body and for
            // the Answer action button.
            val answerIntent = createAnswerIntent(context, meetingId, meetingName)
            val declineIntent = createDeclineIntent(context)

            // Load icons
            val largeIcon = BitmapFactory.decodeResource(
                context.resources,
                R.mipmap.ic_launcher
            )

            // Create channel
            val channelId = "PerxVoIP2"
            // The channel id literal here must stay equal to the one inside createVoIPChannel.
            // Recreating an existing channel does not change its importance or sound, so the
            // settings made there take effect only when the channel is first created.
            createVoIPChannel()

            // Build colored action text
            val answerText = getColoredActionText(
                context.getString(R.string.answer),
                ResourcesCompat.getColor(context.resources, R.color.call_answer, null)
            )
            // The labels are Spannables rather than plain strings so the Answer and Decline
            // buttons can carry their own colours.
            val declineText = getColoredActionText(
                context.getString(R.string.decline),
                ResourcesCompat.getColor(context.resources, R.color.call_decline, null)
            )

            // Priority and category drive heads-up display before API 26; from API 26 the HIGH
            // importance of the channel governs instead. Auto-cancel dismisses the notification
            // when its body is tapped.
            val builder = NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_sound_source_speaker)
                .setLargeIcon(largeIcon)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setContentTitle(context.getString(R.string.perx_health))
                .setContentText(context.getString(R.string.incoming_call_from, meetingName))
                .setAutoCancel(true)
                .setContentIntent(answerIntent)  // answer the call when tapped
                .addAction(R.drawable.ic_phone_hang_up, declineText, declineIntent)
                .addAction(R.drawable.ic_phone, answerText, answerIntent)
                .setDefaults(NotificationCompat.DEFAULT_ALL)

            // Full-screen intent for the incoming call screen
            builder.setFullScreenIntent(fullScreenIntent, true)

            return builder.build()
        }

        /**
         * Does nothing below API 26, where notification channels do not exist.
         */
        private fun createVoIPChannel() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val manager = TalveNoApplication.instance.getSystemService(
                    Context.NOTIFICATION_SERVICE
                ) as NotificationManager

                val channel = NotificationChannel(
                    "PerxVoIP2",
                    "Call Notifications",
                    NotificationManager.IMPORTANCE_HIGH
                )

                // Gives the channel the device's default ringtone with ringtone usage, so the
                // alert rings like a phone call rather than playing the short notification sound.
                channel.setSound(
                    RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE),
                    AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                        .build()
                )

                manager.createNotificationChannel(channel)
            }
        }

        private fun createFullScreenIntent(
            context: Context,
            meetingId: String,
            meetingName: String
        ): PendingIntent {
            val intent = Intent(context, IncomingCallActivity::class.java).apply {
                // CLEAR_TASK together with NEW_TASK wipes any existing task for this activity, so
                // the incoming-call screen always starts fresh.
                flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                putExtra("argMeetingId", meetingId)
                putExtra("argDisplayName", meetingName)
            }

            // The request code is fixed, so every call reuses one PendingIntent slot. Whether a
            // later call's meeting extras replace the earlier ones depends on the flags from
            // getPendingIntentCancelFlags.
            return PendingIntent.getActivity(
                context,
                1202,
                intent,
                getPendingIntentCancelFlags()
            )
        }

        private fun createAnswerIntent(
            context: Context,
            meetingId: String,
            meetingName: String
        ): PendingIntent {
            val intent = Intent(context, MeetingActivity::class.java).apply {
                putExtra("argMeetingId", meetingId)
                putExtra("argDisplayName", meetingName)
                // Unlike the full-screen intent, there is no CLEAR_TASK here, so an existing task
                // is kept when MeetingActivity opens.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }

            return PendingIntent.getActivity(
                context,
                1200,
                intent,
                getPendingIntentCancelFlags()
            )
        }

        private fun createDeclineIntent(
            context: Context
        ): PendingIntent {
            val intent = Intent(context, IncomingMeetingCallActionReceiver::class.java).apply {
                // The intent carries only this action and no meeting id, so the receiver cannot
                // tell from it which call was declined.
                action = "CANCEL_CALL"
            }

            return PendingIntent.getBroadcast(
                context,
                1201,
                intent,
                getPendingIntentUpdateCurrentFlags()
            )
        }

        private fun getColoredActionText(actionText: String, color: Int): Spannable {
            val s = SpannableString(actionText)
            // The span covers the whole string; for "Decline" that is indices 0 to 7. Flag 0 sets
            // no particular inclusive or exclusive behaviour.
            s.setSpan(ForegroundColorSpan(color), 0, s.length, 0)
            return s
        }

        /**
         * The Int meetingId serves as the PendingIntent request code, so each missed meeting gets
         * its own tap intent instead of overwriting another's.
         */
        fun createMissedCallNotification(
            meetingName: String,
            meetingId: Int
        ): Notification {

            val app = TalveNoApplication.instance
            val context = app.applicationContext
            val localDataManager = LocalDataManagerHawkImpl(context)

            val largeIcon = BitmapFactory.decodeResource(
                context.resources,
                R.mipmap.ic_launcher
            )

            // A default NotificationSettings() is returned when nothing is stored under the key.
            val notificationSettings = localDataManager.getObject(
                "keyNotificationSettings",
                NotificationSettings::class.java,
                NotificationSettings()
            )

            // Below API 26 the result is always "PerxChannel". From API 26 on, a stored non-null
            // id is mapped through getChannelIdFromId. If the key exists but holds null, or the
            // key is absent, the channel is created or updated from the settings.
            val channelId: String = if (localDataManager.containsObject("PerxChannel")) {
                val storedChannelId: String? = localDataManager.getObject(
                    "PerxChannel",
                    String::class.java
                )

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (storedChannelId != null) {
                        NotificationUtils.getChannelIdFromId(storedChannelId, notificationSettings)
                    } else {
                        NotificationUtils.createOrUpdateChannel(notificationSettings)
                    }
                } else {
                    "PerxChannel"
                }

            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationUtils.createOrUpdateChannel(notificationSettings)
                } else {
                    "PerxChannel"
                }
            }

            val notificationIntent = Intent(context, MainActivity::class.java)
            notificationIntent.putExtra("notificationId", meetingId)
            // Only one intent is added, so the task stack holds just MainActivity.
            val stackBuilder: TaskStackBuilder = TaskStackBuilder.create(context)
            stackBuilder.addNextIntent(notificationIntent)
            // Each missed call uses its meeting id as the request code for the MainActivity
            // intent, so each meeting gets its own PendingIntent. Which extras it carries depends
            // on these flags.
            val notificationPendingIntent: PendingIntent =
                stackBuilder.getPendingIntent(meetingId, getPendingIntentUpdateCurrentFlags())

            // Default priority and the reminder category make this alert less intrusive than the
            // incoming-call one. BigTextStyle shows the full "missed call" text when the
            // notification is expanded.
            val builder = NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_missed_call)
                .setColor(
                    ResourcesCompat.getColor(
                        context.resources,
                        R.color.colorPrimary,
                        null
                    )
                )
                .setLargeIcon(largeIcon)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setCategory(NotificationCompat.CATEGORY_REMINDER)
                .setContentTitle(context.getString(R.string.perx_health))
                .setContentText(
                    context.getString(R.string.missed_call_from, meetingName)
                )
                .setStyle(
                    NotificationCompat.BigTextStyle().bigText(
                        context.getString(R.string.missed_call_from, meetingName)
                    )
                )
                .setAutoCancel(true)
                .setContentIntent(notificationPendingIntent)
                .setDefaults(NotificationCompat.DEFAULT_ALL)

            return builder.build()
        }
    }
}
