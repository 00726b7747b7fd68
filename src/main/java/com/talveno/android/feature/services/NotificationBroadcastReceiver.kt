/*
 * Turns a stored, time-ordered list of reminders into system notifications, one exact alarm at a
 * time. When the alarm fires, onReceive takes the head entry from the list and skips it if its
 * task is already completed or its time is still ahead. Otherwise createNotification builds the
 * notification with its tap, mark-as-taken and snooze actions, and showNotification posts it and
 * logs analytics. scheduleNextNotification then saves the rest of the list and arms an alarm for
 * the new head. A snooze broadcast carries one notification as JSON; it is pushed later, put back
 * into the list in time order and rescheduled rather than shown.
 */
package com.talveno.android.feature.services

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import androidx.core.app.NotificationCompat
import androidx.core.content.res.ResourcesCompat
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.talveno.android.R
import com.talveno.android.data.LocalDataManager
import com.talveno.android.data.LocalDataManagerHawkImpl
import com.talveno.android.data.SystemResourceProvider
import com.talveno.android.data.SystemResourceProviderImpl
import com.talveno.android.data.models.MeasurementCardModel
import com.talveno.android.data.models.MedCardModel
import com.talveno.android.data.models.NotificationModel
import com.talveno.android.data.models.NotificationSettings
import com.talveno.android.data.models.PhysioCardModel
import com.talveno.android.data.models.TaskModel
import com.talveno.android.data.models.TaskType
import com.talveno.android.data.models.TodayScriptCardModel
import com.talveno.android.feature.common.MainActivity
import com.talveno.android.feature.today.tasks.measurement.MeasurementActivity
import com.talveno.android.feature.today.tasks.medication.MedVerificationActivity
import com.talveno.android.feature.today.tasks.physio.PerformPhysioSessionActivity
import com.talveno.android.feature.today.tasks.script.PrescriptionVerificationActivity
import com.talveno.android.utils.AnalyticsEvents
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.AnalyticsProperty
import com.talveno.android.utils.NotificationUtils
import com.talveno.android.utils.getPendingIntentCancelFlags
import com.talveno.android.utils.getPendingIntentUpdateCurrentFlags
import java.util.Date
import timber.log.Timber

// Constants
private const val ARG_IS_SNOOZE = "argIsSnooze"
private const val ARG_SNOOZE_NOTIFICATION = "argSnoozeNotification"

/**
 * Each alarm delivery creates its own receiver instance, so nothing survives between broadcasts
 * except what is saved under "notificationList" and the other storage keys.
 */
class NotificationBroadcastReceiver : BroadcastReceiver() {

    /**
     * Assigned at the start of onReceive; every helper reads it, so a helper called before that
     * assignment would throw on the uninitialized lateinit.
     */
    lateinit var localDataManager: LocalDataManager
    /**
     * Used only to read stream volumes for the shown-notification analytics event.
     */
    lateinit var systemResourceProvider: SystemResourceProvider

    override fun onReceive(context: Context, intent: Intent?) {
        Timber.d("broadcast: PROCESSING NOTIFICAITON")
        localDataManager = LocalDataManagerHawkImpl(context)
        systemResourceProvider = SystemResourceProviderImpl(context)
        // When the key has never been saved, nothing runs, including a snooze tap, so no
        // notification is shown and no alarm is armed.
        if (localDataManager.containsObject("notificationList")) {
            Timber.d("THE KEY EXIST")
            val listOfObjects = object : TypeToken<java.util.ArrayList<NotificationModel>>() {}.type
            // A stored null becomes an empty list, so the code below never deals with a null list.
            var notificationList: java.util.ArrayList<NotificationModel> = localDataManager.getObject(
                "notificationList", listOfObjects
            ) ?: ArrayList()

            // Outside a snooze, an empty stored list shows nothing and arms no alarm, so the chain
            // of alarms stops here.
            if (notificationList.size > 0 || intent?.getBooleanExtra(ARG_IS_SNOOZE, false) == true) {
                // Snooze path: the notification comes from the intent extra, not from the list,
                // and it is rescheduled rather than shown.
                if (intent?.getBooleanExtra(ARG_IS_SNOOZE, false) == true) {
                    // Falls back to a default NotificationSettings when none is stored, so the
                    // snooze length always has a value.
                    val settings: NotificationSettings = localDataManager.getObject(
                        "keyNotificationSettings",
                        NotificationSettings::class.java,
                        NotificationSettings()
                    )
                    val jsonNotification = intent.getStringExtra(ARG_SNOOZE_NOTIFICATION)
                    var notification: NotificationModel =
                        Gson().fromJson(jsonNotification, NotificationModel::class.java)
                    // Snooze is stored in minutes; 10 becomes 10 * 60 * 1000 = 600000 ms added to
                    // the epoch-ms time, or to now when that time has already passed.
                    notification.time += settings.snooze * 60 * 1000
                    if (notification.time <= Date().time) {
                        notification.time = Date().time + settings.snooze * 60 * 1000
                    }
                    // Marks the entry so analytics and the next delivery can tell a snoozed
                    // reminder from a first one.
                    notification.isSnooze = true
                    val notificationManager: NotificationManager =
                        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    // Removes the notification on screen with the same id, since tapping the
                    // snooze action alone does not dismiss it.
                    notificationManager.cancel(notification.notificationId)
                    notificationList.add(notification)
                    // Only the head entry gets an alarm, so the list must be in time order. A
                    // snoozed entry at 10:10 goes behind one due at 10:05.
                    notificationList.sortBy { it.time }
                    // The alarm is armed for the head of the list, which may be an earlier entry
                    // than the snoozed one.
                    scheduleNextNotification(context, notificationList)
                    AnalyticsHelper.trackEvent(
                        AnalyticsEvents.NOTIFICAITON_SNOOZE,
                        hashMapOf(
                            AnalyticsProperty.LOCAL_TIME to Date().time,
                            AnalyticsProperty.NOTIFICATION_TIME to notification.time,
                            AnalyticsProperty.NOTIFICATION_ID to notification.notificationId,
                            AnalyticsProperty.NOTIFICATION_IS_REMINDER to (notification.isReminder ?: false),
                            AnalyticsProperty.NOTIFICATION_IS_IS_SNOOZE to notification.isSnooze,
                            AnalyticsProperty.NOTIFICATION_TASK_ID to notification.taskModel.taskId
                        )
                    )
                    // Returning here means a snooze never posts a notification right away; it
                    // appears when its alarm comes round as the list head.
                    return
                }
                // Relies on the stored list being sorted by time, so index 0 is the entry whose
                // alarm just fired.
                val notification = notificationList.removeAt(0)
                if (localDataManager.containsObject("keyRecentCompletedTaskIds")) {
                    val listOfStringTaskIdObjects =
                        object : TypeToken<java.util.ArrayList<String>>() {}.type
                    val completedTaskIds: java.util.ArrayList<String>? =
                        localDataManager.getObject(
                            "keyRecentCompletedTaskIds",
                            listOfStringTaskIdObjects
                        )
                    // A task already marked done is dropped without a notification, and the chain
                    // moves on to the next entry.
                    if (completedTaskIds?.contains(notification.taskModel.taskId) == true) {
                        scheduleNextNotification(context, notificationList)
                        return
                    }
                }
                // With now at 1,000,000 ms, an entry at 1,031,000 gives 1,030,000 < 1,031,000 and
                // returns. An entry at 1,030,000 is shown. The return saves nothing, so the stored
                // list still holds this entry.
                if (Date().time + 30000 < notification.time) { // Skip if the notification is more than 30 seconds in the future
                    return
                }
                // Build first, then post, then reschedule; the reschedule saves the list without
                // the entry just shown.
                val notificationAndroid: Notification = createNotification(context, notification)
                showNotification(context, notification, notificationAndroid)
                scheduleNextNotification(context, notificationList)
            }
        }
    }

    // Helpers
    private fun createNotification(
        context: Context,
        notificationModel: NotificationModel
    ): Notification {
        val notificationSettings: NotificationSettings = localDataManager.getObject(
            "keyNotificationSettings",
            NotificationSettings::class.java,
            NotificationSettings()
        )
        // Tapping the body and the first action button open the same PendingIntent.
        val takeNowPendingIntent: PendingIntent =
            createTakeNowIntent(
                context, notificationModel.notificationId,
                notificationModel.taskModel
            )
        val snoozePendingIntent: PendingIntent =
            createSnoozeIntent(context, notificationModel)
        val markAsTakenPendingIntent: PendingIntent = createMarkAsTakenIntent(
            context, notificationModel.notificationId, notificationModel.taskModel
        )
        // Only the label changes with the task type; each label adds the "now" string after the
        // verb.
        val takeNowText = when (notificationModel.taskModel.type) {
            TaskType.MEDICATION -> "${context.getString(R.string.take)} ${context.getString(R.string.now)}"
            TaskType.BOOKING -> "${context.getString(R.string.book)} ${context.getString(R.string.now)}"
            else -> "${context.getString(R.string.perform)} ${context.getString(R.string.now)}"
        }
        val largeIcon = BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher)
        // Android O and later needs a real channel id. Below O the fixed string is passed, and
        // NotificationCompat does not use it there.
        var channelId = ""
        if (localDataManager.containsObject("PerxChannel")) {
            val channelIdDB: String? = localDataManager.getObject("PerxChannel", String::class.java)
            channelId = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (channelIdDB != null) {
                    // A saved channel id is resolved against the current settings, so changes to
                    // the settings can lead to a different id.
                    NotificationUtils.getChannelIdFromId(channelIdDB, notificationSettings)
                } else {
                    // With no saved id, a channel is created or updated from the settings and its
                    // id is used.
                    NotificationUtils.createOrUpdateChannel(notificationSettings)
                }
            } else {
                "PerxChannel"
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                channelId = NotificationUtils.createOrUpdateChannel(notificationSettings)
            } else {
                channelId = "PerxChannel"
            }
        }
        val notification: NotificationCompat.Builder =
            NotificationCompat.Builder(context, channelId)
                .setSmallIcon(notificationModel.taskModel.type.notificationIcon)
                .setLargeIcon(largeIcon)
                .setColor(
                    ResourcesCompat.getColor(
                        context.resources,
                        R.color.colorPrimary,
                        null
                    )
                )
                .setContentTitle(notificationModel.title)
                .setStyle(NotificationCompat.BigTextStyle().bigText(notificationModel.body))
                .setContentText(notificationModel.body)
                .setAutoCancel(true)
                .setContentIntent(takeNowPendingIntent)
                .addAction(R.drawable.ic_pill, takeNowText, takeNowPendingIntent)
                .addAction(
                    R.drawable.ic_nav_terms_conditions,
                    context.getString(R.string.mark_as_taken),
                    markAsTakenPendingIntent
                )
                .addAction(
                    R.drawable.ic_snooze,
                    context.getString(
                        R.string.snooze_x_min,
                        notificationSettings.snooze.toString()
                    ),
                    snoozePendingIntent
                )
        // Custom settings
        if (localDataManager.containsObject("keyRingtoneId")) {
            val savedRingtoneId = localDataManager.getObject("keyRingtoneId", Int::class.java)

            // When the key exists but the value is null, no defaults are set at all, so no default
            // sound, vibration or lights are requested.
            savedRingtoneId?.let { ringtoneId ->
                val alarmSoundUri = Uri.parse("android.resource://${context.packageName}/$ringtoneId")
                // DEFAULT_SOUND is left out so the default-sound flag does not sit alongside the
                // custom sound set next.
                notification.setDefaults(Notification.DEFAULT_LIGHTS or Notification.DEFAULT_VIBRATE)
                notification.setSound(alarmSoundUri)
            }
        } else {
            // Use default values
            notification.setDefaults(Notification.DEFAULT_ALL)
        }
        // Auto-cancel is on, so the notification is dismissed when its content is tapped.
        return notification.build()
    }

    private fun showNotification(
        context: Context,
        notificationModel: NotificationModel,
        notification: Notification
    ) {
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The model's notificationId is the system id, so a new notification with the same id
        // replaces this one, and the snooze path cancels by this id.
        notificationManager.notify(notificationModel.notificationId, notification)
        Timber.d("THe notifaction was sent")

        // Stays false below Android M.
        var ignoringBatteryOptimizations = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
            val mPackageName = context.packageName
            ignoringBatteryOptimizations = powerManager.isIgnoringBatteryOptimizations(mPackageName)
        }

        // Volumes the provider cannot read are logged as -1, so the event always carries a number
        // for each stream.
        AnalyticsHelper.trackEvent(
            AnalyticsEvents.NOTIFICATION_IN_APP,
            hashMapOf(
                AnalyticsProperty.NOTIFICATION_TITLE to notificationModel.title,
                AnalyticsProperty.NOTIFICAITON_SUBTITLE to notificationModel.body,
                AnalyticsProperty.LOCAL_TIME to Date(),
                AnalyticsProperty.NOTIFICATION_TIME to Date(notificationModel.time),
                AnalyticsProperty.NOTIFICATION_ID to notificationModel.notificationId,
                AnalyticsProperty.NOTIFICATION_IS_REMINDER to (notificationModel.isReminder ?: false),
                AnalyticsProperty.NOTIFICATION_IS_IS_SNOOZE to notificationModel.isSnooze,
                AnalyticsProperty.NOTIFICATION_TASK_ID to notificationModel.taskModel.taskId,
                AnalyticsProperty.IS_IGNORING_BATTERY_OPTIMIZATIONS to ignoringBatteryOptimizations,
                AnalyticsProperty.NOTIFICATION_SYSTEM_VOLUME to (systemResourceProvider.getSystemVolume(
                    AudioManager.STREAM_SYSTEM
                )
                    ?: -1),
                AnalyticsProperty.NOTIFICATION_ALARM_VOLUME to (systemResourceProvider.getSystemVolume(
                    AudioManager.STREAM_ALARM
                )
                    ?: -1),
                AnalyticsProperty.NOTIFICATION_NOTIFICATION_VOLUME to (systemResourceProvider.getSystemVolume(
                    AudioManager.STREAM_NOTIFICATION
                )
                    ?: -1),
                AnalyticsProperty.NOTIFICATION_RINGTONE_VOLUME to (systemResourceProvider.getSystemVolume(
                    AudioManager.STREAM_RING
                )
                    ?: -1),
            )
        )
    }

    /**
     * Saves the list on every call, even when it is empty, so storage matches what the receiver
     * still has to show. An empty list arms nothing, and the chain stops until the list is saved
     * and an alarm is armed again.
     */
    private fun scheduleNextNotification(
        context: Context, notificationList: List<NotificationModel>
    ) {
        notificationList.firstOrNull()?.let { notification ->
            val intent = Intent(context, NotificationBroadcastReceiver::class.java)
            // Saved before the alarm is armed, so the next delivery reads the list that holds this
            // head entry.
            localDataManager.saveObject("notificationList", notificationList)
            // This intent has no extras and no action, so the alarm takes the non-snooze path. Its
            // request code is fixed, as the scheduler's, so it replaces an alarm either one set
            // earlier. It does not match the snooze PendingIntent, because that one sets an action.
            val pendingIntent = PendingIntent.getBroadcast(
                context, 0, intent, getPendingIntentCancelFlags()
            )
            (context.getSystemService(Context.ALARM_SERVICE) as? AlarmManager)?.let { alarmManager ->
                Timber.d("SCHEDULING BROADCAST: $notification")
                // On M and later this alarm can fire during Doze. The older setExact has no such
                // allowance.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    alarmManager.setExactAndAllowWhileIdle(
                        AlarmManager.RTC_WAKEUP, notification.time, pendingIntent
                    )
                } else {
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, notification.time, pendingIntent)
                }
            }
        } ?: run {
            localDataManager.saveObject("notificationList", notificationList)
        }
    }

    /**
     * Builds the tap target: each task type opens its own screen with a JSON card built from the
     * task. Booking, health, appointment and any other type open MainActivity.
     */
    private fun createTakeNowIntent(
        context: Context,
        notificationId: Int,
        taskModel: TaskModel
    ): PendingIntent {
        val intent = when (taskModel.type) {
            TaskType.MEDICATION -> {
                Intent(context, MedVerificationActivity::class.java).apply {
                    putExtra("argMedCard", Gson().toJson(MedCardModel(taskModel)))
                }
            }
            TaskType.PHYSIO -> {
                Intent(context, PerformPhysioSessionActivity::class.java).apply {
                    putExtra("extraPhysioCard", Gson().toJson(PhysioCardModel(taskModel)))
                }
            }
            TaskType.MEASUREMENT -> {
                Intent(context, MeasurementActivity::class.java).apply {
                    // Uses the first action's clinical measurement name, falling back to the
                    // generic measurement string when there is no action or no name.
                    val title = taskModel.actions.firstOrNull()?.clinicalMeasurement?.name ?: context.getString(R.string.measurement)
                    putExtra("extraMeasurementName", title)
                    val measureId = taskModel.actions.firstOrNull()?.measurement?.clinicalMeasurementId
                    putExtra("extraMeasurementId", measureId)
                    putExtra("extraMeasurementCard", Gson().toJson(MeasurementCardModel(taskModel)))
                }
            }
            TaskType.BOOKING -> {
                Intent(context, MainActivity::class.java)
            }
            TaskType.SCRIPT -> {
                Intent(context, PrescriptionVerificationActivity::class.java).apply {
                    putExtra("argScript", Gson().toJson(TodayScriptCardModel(taskModel)))
                }
            }
            TaskType.HEALTH, TaskType.APPOINTMENT -> {
                // Go to app and the user can see it when they get there
                Intent(context, MainActivity::class.java)

            }
            else -> {
                // Go to app
                Intent(context, MainActivity::class.java)
            }
        }.apply {
            // Using the taskId as the action makes intents for different tasks unequal. Otherwise,
            // with the fixed request code 0 below, they would match, and the update flag would
            // overwrite the earlier intent's extras.
            action = taskModel.taskId
            putExtra("notificationId", notificationId)
            putExtra("taskId", taskModel.taskId)
        }

        // Adds the parent activities declared in the manifest for the task screen, so Back from
        // that screen returns into the app rather than closing it.
        val stackBuilder = TaskStackBuilder.create(context)

        // Booking, health, appointment and other types get no parent stack; they open MainActivity
        // directly.
        when {
            taskModel.type == TaskType.MEDICATION -> stackBuilder.addParentStack(MedVerificationActivity::class.java)
            taskModel.type == TaskType.PHYSIO -> stackBuilder.addParentStack(PerformPhysioSessionActivity::class.java)
            taskModel.type == TaskType.MEASUREMENT -> stackBuilder.addParentStack(MeasurementActivity::class.java)
            taskModel.type == TaskType.SCRIPT -> stackBuilder.addParentStack(PrescriptionVerificationActivity::class.java)
        }

        stackBuilder.addNextIntent(intent)

        // Request code 0 is shared by every tap intent, so only the action set above keeps them
        // apart.
        return stackBuilder.getPendingIntent(0, getPendingIntentUpdateCurrentFlags())
    }

    /**
     * Sends the whole model as JSON, so the snooze path can rebuild it without finding it in the
     * stored list.
     */
    private fun createSnoozeIntent(
        context: Context, notificationModel: NotificationModel
    ): PendingIntent {
        val intent = Intent(context, NotificationBroadcastReceiver::class.java).apply {
            action = notificationModel.taskModel.taskId
            putExtra(ARG_IS_SNOOZE, true)
            putExtra(ARG_SNOOZE_NOTIFICATION, Gson().toJson(notificationModel))
        }
        // The request code is the notificationId and the action is the taskId, so each
        // notification gets its own snooze PendingIntent.
        return PendingIntent.getBroadcast(
            context,
            notificationModel.notificationId,
            intent,
            getPendingIntentCancelFlags()
        )
    }

    /**
     * Sends the task to SelfReportMedicationService, with the notificationId so that service can
     * identify the notification.
     */
    private fun createMarkAsTakenIntent(
        context: Context, notificationId: Int, taskModel: TaskModel
    ): PendingIntent {
        val taskModelJson = Gson().toJson(taskModel)
        val intent: Intent =
            Intent(context, SelfReportMedicationService::class.java).apply {
                action = taskModel.taskId
                putExtra("notificationId", notificationId)
                putExtra("taskModel", taskModelJson)
            }
        // The fixed request code 2 is shared by all of these; intents stay apart only through the
        // taskId action.
        val pendingIntent: PendingIntent =
            PendingIntent.getService(
                context,
                2,
                intent,
                getPendingIntentUpdateCurrentFlags()
            )
        return pendingIntent
    }
}
