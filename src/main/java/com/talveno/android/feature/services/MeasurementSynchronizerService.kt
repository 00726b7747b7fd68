/*
 * Background service that syncs measurements, turns the auto-completed task candidates it gets
 * back into posted notifications, and then arms a broadcast alarm for the next check. On each
 * start it goes foreground on Android O and later. If the intent carries a clinical result id, it
 * asks for candidates for that result only; otherwise it syncs all measurements first and then
 * asks for every candidate. Both paths meet in onAutoCompletedFinished, which builds, posts and
 * logs one notification per candidate. It then queries today's measurement tasks, sets a 45-minute
 * alarm if any exist, and stops the service.
 */
package com.talveno.android.feature.services

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import androidx.core.app.NotificationCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.LifecycleService
import com.talveno.android.TalveNoApplication
import com.talveno.android.R
import com.talveno.android.data.LocalDataManager
import com.talveno.android.data.SystemResourceProvider
import com.talveno.android.data.SystemResourceProviderImpl
import com.talveno.android.data.models.NotificationModel
import com.talveno.android.data.models.NotificationSettings
import com.talveno.android.data.models.TaskModel
import com.talveno.android.data.models.TaskStatus
import com.talveno.android.data.models.TaskType
import com.talveno.android.feature.health.hub.measurements.GoogleFitViewModel
import com.talveno.android.feature.preauth.splash.SplashActivity
import com.talveno.android.feature.today.tasks.TaskViewModel
import com.talveno.android.utils.AnalyticsEvents
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.AnalyticsProperty
import com.talveno.android.utils.NotificationUtils
import com.talveno.android.utils.getPendingIntentCancelFlags
import com.talveno.android.utils.getPendingIntentUpdateCurrentFlags
import org.threeten.bp.LocalDate
import timber.log.Timber
import java.util.Date
import javax.inject.Inject

class MeasurementSynchronizerService : LifecycleService() {

    @Inject
    lateinit var googleFitViewModel: GoogleFitViewModel

    @Inject
    lateinit var localDataManager: LocalDataManager

    @Inject
    lateinit var taskViewModel: TaskViewModel

    /**
     * Injection has to run here, before onStartCommand reads the lateinit view models and data
     * manager; reading them earlier throws UninitializedPropertyAccessException.
     */
    override fun onCreate() {
        super.onCreate()
        (application as TalveNoApplication).appComponent.inject(this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {

        // The ongoing foreground notification is posted before any asynchronous work starts, so
        // the service runs in the foreground for the whole sync.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            runAsForegroundService()
        }

        Timber.d("Starting Measurement syncher")

        // A null intent, such as one redelivered after a restart, falls through to the full-sync
        // branch.
        if (intent != null && intent.hasExtra(EXTRA_CLINICAL_RESULT_ID)) {
            Timber.w("Starting special case")
            val cliniclResultId = intent.getStringExtra(EXTRA_CLINICAL_RESULT_ID)
            googleFitViewModel.getAutoCompletedTaskCandidates(cliniclResultId)
                .observe(this) {
                    onAutoCompletedFinished(it)
                }
        } else {

            // Candidates are requested only after the sync LiveData emits, so they are computed
            // from freshly synced data; both observers are bound to this service's lifecycle.
            googleFitViewModel.syncAllMeasurements(this).observe(this) {
                Timber.w("All measurement have been synched on the service")
                googleFitViewModel.getAutoCompletedTaskCandidates().observe(this) {
                    onAutoCompletedFinished(it)
                }
            }

        }
        // Returns the default result from Service, so the system decides restart behaviour, and a
        // restart may arrive with a null intent.
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * An empty list posts nothing, but it still runs scheduleNextMeasurementCheck, which is the
     * only place the service stops itself.
     */
    internal fun onAutoCompletedFinished(notifications: List<NotificationModel>) {
        Timber.w("This have just finished!! with list:")
        Timber.w(notifications.toString())

        notifications.forEach {
            showNotification(it, createNotification(it))
        }
        scheduleNextMeasurementCheck()
    }

    private fun runAsForegroundService() {
        val channelId = NotificationUtils.getForegroundNotificationChannel(
            applicationContext
        )

        val icon = BitmapFactory.decodeResource(
            resources,
            R.mipmap.ic_launcher
        )

        val notification = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(TaskType.MEDICATION.notificationIcon)
            .setOngoing(true)
            .setLargeIcon(icon)
            .setColor(
                ResourcesCompat.getColor(
                    resources,
                    R.color.colorPrimary,
                    null
                )
            )
            .setContentTitle(getString(R.string.perx_health))
            .setContentText(getString(R.string.synchronizing_your_measurements))
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_MIN)
            .setCategory(Notification.CATEGORY_SERVICE)
            .build()

        // Foreground notification id 1 is separate from the per-candidate ids passed to notify in
        // showNotification.
        startForeground(
            1,
            notification
        )
    }

    /**
     * Uses the stored notification settings, or a default NotificationSettings when none are
     * saved, to pick or create the channel.
     */
    private fun createNotification(notification: NotificationModel): Notification {
        val settings = localDataManager.getObject(
            "keyNotificationSettings",
            NotificationSettings::class.java,
            NotificationSettings()
        )

        val icon = BitmapFactory.decodeResource(
            resources,
            R.mipmap.ic_launcher
        )
        // On O and later, a stored "PerxChannel" value is mapped through getChannelIdFromId. With
        // no usable stored value, a channel is created or updated from the settings. Below O the
        // literal id is passed, and the platform ignores channels there.
        val channelId = if (localDataManager.containsObject(
                "PerxChannel"
            )
        ) {

            val channelIdFromPrefs =
                localDataManager.getObject(
                    "PerxChannel",
                    String::class.java
                )

            when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> {

                    // When the stored value is null, the elvis branch creates or updates a channel
                    // instead.
                    channelIdFromPrefs?.let {
                        return@let NotificationUtils.getChannelIdFromId(
                            it,
                            settings
                        )
                    } ?: NotificationUtils.createOrUpdateChannel(notificationSettings = settings)
                }
                else -> "PerxChannel"
            }
        } else {
            when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ->
                    NotificationUtils.createOrUpdateChannel(settings)
                else -> "PerxChannel"
            }
        }

        // The same PendingIntent serves both the notification tap and the action button, so both
        // open the same screen.
        val mainActivityIntent =
            createMainActivityIntent(notification.notificationId, notification.taskModel)

        val builder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(notification.taskModel.type.notificationIcon)
            .setLargeIcon(icon)
            .setColor(
                ResourcesCompat.getColor(
                    resources,
                    R.color.colorPrimary,
                    null
                )
            )
            .setContentTitle(notification.title)
            .setStyle(
                NotificationCompat.BigTextStyle()
                    .bigText(notification.body)
            )
            .setContentText(notification.body)
            .setAutoCancel(true)
            .setContentIntent(
                mainActivityIntent
            )

        // The action button appears only for tasks that are not COMPLETE.
        if (notification.taskModel.status != TaskStatus.COMPLETE) {
            builder.addAction(
                R.drawable.ic_pill,
                getString(notification.taskModel.type.actionStringId),
                mainActivityIntent
            )
        }

        // With no stored ringtone, the default sound, lights and vibration apply. With one, the
        // sound is an android.resource URI built from the package name and the stored resource id,
        // and only the light and vibrate defaults are kept so no default sound is added. If the
        // stored value reads back null, neither defaults nor a sound are set.
        if (!localDataManager.containsObject("keyRingtoneId")) {
            builder.setDefaults(NotificationCompat.DEFAULT_ALL)
        } else {
            val ringtoneId =
                localDataManager.getObject(
                    "keyRingtoneId",
                    Int::class.java
                )

            ringtoneId?.let { ringtone ->
                val ringUri: Uri =
                    Uri.parse(
                        ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + packageName + "/" + ringtone
                    )
                builder.setDefaults(
                    NotificationCompat.DEFAULT_LIGHTS or
                            NotificationCompat.DEFAULT_VIBRATE
                )
                builder.setSound(ringUri)
            }
        }

        return builder.build()
    }

    /**
     * The action is set to the task id so that intents for different tasks are not equal under
     * Intent.filterEquals. With request code 0 and the update-current flags, a second notification
     * for the same task therefore reuses one PendingIntent and replaces its extras.
     */
    private fun createMainActivityIntent(notificationId: Int, taskModel: TaskModel): PendingIntent {

        val intent = Intent(this, SplashActivity::class.java)
        intent.action = taskModel.taskId

        intent.putExtra("notificationId", notificationId)
        intent.putExtra("taskId", taskModel.taskId)

        // The stack holds only SplashActivity, so pressing back from it leaves the app.
        return TaskStackBuilder.create(this).run {
            addNextIntent(intent)
            getPendingIntent(
                0,
                getPendingIntentUpdateCurrentFlags()
            )
        }
    }

    private fun showNotification(notification: NotificationModel, notificationPayload: Notification) {

        val systemVolumeProvider: SystemResourceProvider = SystemResourceProviderImpl(this)
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Posting with an id that is already shown replaces that notification.
        notificationManager.notify(notification.notificationId, notificationPayload)

        Timber.d("THe notifaction was sent")

        // isIgnoringBatteryOptimizations exists only from M onward; older devices report false.
        val isIgnoringBatteryOptimizations = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val pm = getSystemService(Context.POWER_SERVICE) as PowerManager
            pm.isIgnoringBatteryOptimizations(packageName)
        } else {
            false
        }

        // Null volumes are sent as -1, and a null isReminder is sent as false. Every event carries
        // both the device time and the notification's own target time.
        AnalyticsHelper.trackEvent(
            AnalyticsEvents.NOTIFICATION_IN_APP, hashMapOf(
                AnalyticsProperty.NOTIFICATION_TITLE to notification.title,
                AnalyticsProperty.NOTIFICAITON_SUBTITLE to notification.body,
                AnalyticsProperty.LOCAL_TIME to Date(), // Local time
                AnalyticsProperty.NOTIFICATION_TIME to Date(notification.time), // Target time
                AnalyticsProperty.NOTIFICATION_ID to notification.notificationId,
                AnalyticsProperty.NOTIFICATION_IS_REMINDER to (notification.isReminder ?: false),
                AnalyticsProperty.NOTIFICATION_IS_IS_SNOOZE to notification.isSnooze,
                AnalyticsProperty.NOTIFICATION_TASK_ID to notification.taskModel.taskId,
                AnalyticsProperty.IS_IGNORING_BATTERY_OPTIMIZATIONS to isIgnoringBatteryOptimizations,
                AnalyticsProperty.NOTIFICATION_SYSTEM_VOLUME to (systemVolumeProvider.getSystemVolume(AudioManager.STREAM_SYSTEM)
                    ?: -1),
                AnalyticsProperty.NOTIFICATION_ALARM_VOLUME to (systemVolumeProvider.getSystemVolume(AudioManager.STREAM_ALARM)
                    ?: -1),
                AnalyticsProperty.NOTIFICATION_NOTIFICATION_VOLUME to (systemVolumeProvider.getSystemVolume(
                    AudioManager.STREAM_NOTIFICATION
                ) ?: -1),
                AnalyticsProperty.NOTIFICATION_RINGTONE_VOLUME to (systemVolumeProvider.getSystemVolume(
                    AudioManager.STREAM_RING
                ) ?: -1)
            )
        )
    }

    /**
     * LocalDate.toString gives the ISO-8601 form (year-month-day) that is passed as today's date
     * filter.
     */
    private fun scheduleNextMeasurementCheck() {
        val currentDate = LocalDate.now().toString()
        taskViewModel.getLocalTasks(currentDate, listOf(TaskType.MEASUREMENT))
            .observe(this) {

                // The alarm is armed only when today has at least one measurement task; otherwise
                // nothing is scheduled and the cycle ends here.
                if (it.data.isNullOrEmpty().not()) {
                    val alarmManager = getSystemService(Context.ALARM_SERVICE) as? AlarmManager
                    alarmManager?.let {am->

                        val intent = Intent(this, MeasurementSynchronizerBroadcastReceiver::class.java)
                        // Every scheduling uses request code 18 and an equal intent, so a new
                        // alarm replaces any pending one rather than adding another.
                        val pi = PendingIntent.getBroadcast(
                            this, 18,
                            intent, getPendingIntentCancelFlags()
                        )

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // 45*60*1000 = 2,700,000 ms, which is 45 minutes from now.
                            // setAndAllowWhileIdle can fire during Doze but may be deferred;
                            // before M, setExact is used.
                            am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, Date().time + 45*60*1000, pi)
                        } else {
                            am.setExact(AlarmManager.RTC_WAKEUP, Date().time + 45*60*1000, pi)
                        }
                    }
                }
                // Runs on every emission of the task query, whether or not an alarm was set, which
                // ends the service.
                stopSelf()
            }
    }
}
