/*
 * Builds the upcoming task reminders for a two-week date range and arms exact alarms for them.
 * onStartCommand waits for a non-loading user response. onUserReady then loads tasks of nine
 * types, and onTasksReady sorts them and hands them to prepareNotifications. prepareNotifications
 * turns them into time-ordered NotificationModel entries and also arms step-count and
 * measurement-sync alarms. checkIfMissedANotification must run before scheduleNextNotification,
 * because the second call overwrites the "notificationList" that the first one inspects. Each pass
 * that reaches onTasksReady ends in stopSelf().
 */
package com.talveno.android.feature.services

import android.app.AlarmManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.os.PowerManager
import androidx.core.app.NotificationCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.LifecycleService
import androidx.lifecycle.lifecycleScope
import com.google.gson.reflect.TypeToken
import com.talveno.android.TalveNoApplication
import com.talveno.android.R
import com.talveno.android.data.LocalDataManager
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.NotificationModel
import com.talveno.android.data.models.NotificationSettings
import com.talveno.android.data.models.ResponseStatus
import com.talveno.android.data.models.TaskModel
import com.talveno.android.data.models.TaskStatus
import com.talveno.android.data.models.TaskType
import com.talveno.android.data.models.TimeWindow
import com.talveno.android.data.models.User
import com.talveno.android.data.models.UserBehaviorType
import com.talveno.android.data.repositories.TaskRepository
import com.talveno.android.data.repositories.UserRepository
import com.talveno.android.feature.health.hub.measurements.GoogleFitViewModel
import com.talveno.android.utils.AnalyticsEvents
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.AnalyticsProperty
import com.talveno.android.utils.NotificationUtils
import com.talveno.android.utils.fromStringFormat
import com.talveno.android.utils.getPendingIntentCancelFlags
import com.talveno.android.utils.onlyDate
import java.util.Date
import java.util.Random
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.filter
import org.threeten.bp.LocalDate
import timber.log.Timber
import kotlin.jvm.JvmStatic
import kotlin.math.min

/**
 * The three repositories, the local store and the GoogleFit view model are all field-injected in
 * onCreate, so they must not be touched before that point.
 */
class NotificationSchedulerService : LifecycleService() {
    /**
     * Used only to check whether today's measurement tasks have a granted data permission.
     */
    @Inject
    lateinit var googleFitViewModel: GoogleFitViewModel
    companion object {
        @JvmStatic
        fun createIntent(context: Context): Intent {
            // The range runs from today to today plus 14 days, and LocalDate.toString gives ISO
            // strings such as "yyyy-MM-dd". This intent carries no "argForegroundService" extra,
            // so a service started from it stays in the background.
            val intent = Intent(context, NotificationSchedulerService::class.java)
            intent.putExtra("argFromDate", LocalDate.now().toString())
            intent.putExtra("argToDate", LocalDate.now().plusDays(14).toString())
            return intent
        }
    }

    /**
     * Injection has to follow super.onCreate() and come before onStartCommand, which reads
     * userRepository straight away.
     */
    override fun onCreate() {
        super.onCreate()

        ((application as TalveNoApplication).appComponent).inject(this)
    }

    @Inject
    lateinit var taskRepository: TaskRepository
    @Inject
    lateinit var localDataManager: LocalDataManager
    @Inject
    lateinit var userRepository: UserRepository

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Timber.d("ON START COMMAND")
        // The notification that triggered this start is dismissed first. A missing
        // "notificationId" extra falls back to id 0, so the cancel call still runs with that id.
        intent?.let {
            val notificationId = it.getIntExtra("notificationId", 0)
            val mNotificationManager =
                applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            mNotificationManager.cancel(notificationId)
        }
        // Only callers that add "argForegroundService" get the foreground notification.
        // startForeground has to be called soon after a foreground start, so it runs before any
        // data is loaded.
        if (intent != null && intent.hasExtra("argForegroundService")) {
            Timber.d("STARTING FOREGROUND SERVICE")
            runAsForegroundService()
        }
        // Loading emissions are dropped. Each later emission calls onUserReady again, which may
        // start another task load.
        lifecycleScope.launch {
            userRepository.getUserWithBehaviours(false).filter { !it.isLoading }
                .collect { response -> onUserReady(response, intent) }
        }

        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * Posts a minimal, ongoing, low-priority notification on the foreground channel, so the
     * service can keep working while it syncs.
     */
    private fun runAsForegroundService() {
        val notificationChannelId = NotificationUtils.getForegroundNotificationChannel(applicationContext)


        val largeIcon = BitmapFactory.decodeResource(
            resources,
            R.mipmap.ic_launcher
        )

        val notification = NotificationCompat.Builder(this, notificationChannelId)
            .setSmallIcon(TaskType.MEDICATION.notificationIcon)
            .setOngoing(true)
            .setLargeIcon(largeIcon)
            .setColor(ResourcesCompat.getColor(resources, R.color.colorPrimary, null))
            .setContentTitle(getString(R.string.perx_health))
            .setContentText(getString(R.string.syncing_notifications)).setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_MIN)
            .setCategory(NotificationCompat.CATEGORY_SERVICE).build()

        // Notification id 1 is reserved for this foreground notice.
        startForeground(1, notification)
    }

    /**
     * The comparison with false lets a null user (data missing) pass this check. Only a user known
     * to lack canParticipate is stopped here.
     */
    fun onUserReady(userResponse: ApiResponse<User>, intent: Intent?) {
        if (userResponse.data?.hasBehavior(UserBehaviorType.canParticipate) == false) {
            stopSelf()
            return
        }
        // A null intent, or a response that is not SUCCESS, ends the service without scheduling
        // anything.
        if (intent != null) {
            // A missing date extra becomes an empty string and is passed to the repository
            // unchanged.
            val fromDate = intent.getStringExtra("argFromDate") ?: ""
            val toDate = intent.getStringExtra("argToDate") ?: ""
            if (userResponse.responseStatus == ResponseStatus.SUCCESS) {
                lifecycleScope.launch {
                    val types = listOf(
                        TaskType.MEDICATION, TaskType.HEALTH, TaskType.PHYSIO,
                        TaskType.MEASUREMENT, TaskType.BOOKING, TaskType.BONUS,
                        TaskType.ACTIVITY, TaskType.SCRIPT, TaskType.APPOINTMENT
                    )
                    // data is dereferenced with !! on the assumption that a SUCCESS response
                    // always carries a user.
                    onTasksReady(taskRepository.getTasksForRangeAndType(fromDate, toDate, types), userResponse.data!!)
                }
            } else {
                stopSelf()
            }
            return
        }

        stopSelf()
    }

    /**
     * Runs on Dispatchers.Default. A failed task response schedules nothing, but the service still
     * stops at the end.
     */
    private suspend fun onTasksReady(tasksList: ApiResponse<List<TaskModel>>, user: User) =
        withContext(Dispatchers.Default) {
            if (tasksList.responseStatus == ResponseStatus.SUCCESS) {
                val timeWindowConfig =
                    localDataManager.getObject(
                        "keyGroupConfiguration",
                        TimeWindow::class.java
                    )
                tasksList.data?.forEach {
                    // Each task gets the configured window for its type name. It falls back to 0
                    // when the stored "keyGroupConfiguration" or that type's entry is missing.
                    it.timeWindow = timeWindowConfig?.timeWindow?.get(it.type.name) ?: 0
                }

                Timber.d("There are ${tasksList.data?.size} tasks")
                tasksList.data!!.let {
                    // Incomplete tasks are ordered by date, then by time string, and a null time
                    // sorts as "00:00". Example: on the same date a task with no time comes before
                    // one at "09:30". These string comparisons only give time order when dates and
                    // times share a zero-padded format.
                    val notTakenSortedTasks = it.filter { taskModel ->
                        taskModel.status != TaskStatus.COMPLETE
                    }.sortedWith { task1, task2 ->
                        if (task1.date == task2.date) {
                            (task1.time ?: "00:00").compareTo(task2.time ?: "00:00")
                        } else {
                            task1.date.compareTo(task2.date)
                        }
                    }
                    // The full sorted list, completed tasks included, is used only to borrow a
                    // time for non-health tasks that have none of their own.
                    val allSortedTasks = it.sortedWith { task1, task2 ->
                        if (task1.date == task2.date) {
                            (task1.time ?: "00:00").compareTo(task2.time ?: "00:00")
                        } else {
                            task1.date.compareTo(task2.date)
                        }
                    }
                    Timber.d("There are ${notTakenSortedTasks.size} not taken cards")
                    val notifications = prepareNotifications(
                        notTakenSortedTasks,
                        allSortedTasks,
                        user
                    )
                    // The previous pass's stored list is checked here, before
                    // scheduleNextNotification replaces it.
                    checkIfMissedANotification()
                    scheduleNextNotification(notifications)
                }
            }


            // Reached on both success and failure, so each pass that gets this far stops the
            // service.
            stopSelf()
        }

    /**
     * Returns the notifications sorted by fire time. As side effects it arms or clears the
     * activity alarm state and may arm the measurement-sync alarm.
     */
    suspend fun prepareNotifications(
        taskList: List<TaskModel>,
        allModels: List<TaskModel>,
        user: User?
    ) = withContext(Dispatchers.Default) {
        val notifications = ArrayList<NotificationModel>()
        val notificationSettings = user?.notificationSettings ?: NotificationSettings()
        // At most the first 60 incomplete tasks (by date and time) are turned into notifications.
        // Activity tasks are handled separately below.
        for (i in 0 until min(taskList.size, 60)) {
            val taskModel = taskList[i]
            if (taskModel.type == TaskType.ACTIVITY) {
                continue
            }
            val taskDateString: String
            if (!taskModel.type.isHealth()) {
                // Non-health tasks take the time of the last task in allModels on the same date
                // that has a time. If there is none, they use 20:00:00.
                val fullTaskOfThisDate = allModels.lastOrNull { it.date == taskModel.date && it.time != null }
                taskDateString = if (fullTaskOfThisDate != null) {
                    "${taskModel.date} ${fullTaskOfThisDate.time}"

                } else {
                    "${taskModel.date} 20:00:00"
                }
            } else {
                // Health tasks use their own time, or 20:00:00 when it is null.
                taskDateString = "${taskModel.date} ${taskModel.time ?: "20:00:00"}"
            }
            // Non-health tasks are notified no earlier than 45 minutes from now
            val date = if (taskModel.type.isHealth()) {
                // Non-health times are pushed at least 45 minutes past both the task time and now.
                // Example: a task at 08:00 checked at 10:00 gives max(08:45, 10:45) = 10:45.
                fromStringFormat(taskDateString)
            } else {
                Date(
                    Math.max(
                        fromStringFormat(taskDateString).time + 45 * 60 * 1000,
                        Date().time + 45 * 60 * 1000
                    )
                )
            }


            // Milliseconds until the notification is due
            val time = date.time + 1000 * taskModel.reminderOffset - Date().time
            // The offset is added in seconds. Example: a health task at 18:00 with reminderOffset
            // -900 gives a notification at 17:45. If 17:45 has already passed, nothing is added.
            if (taskModel.type == TaskType.APPOINTMENT) {
                Timber.d("Next appointment notification should be in $time ms")
            }
            if (time > 0) {
                // The id is drawn at random from 0 to 999,999 on each pass and is shared with the
                // matching follow-up entry.
                val notificationId = Random().nextInt(1_000_000)
                notifications.add(
                    NotificationModel(
                        notificationId,
                        getString(R.string.perx_health),
                        taskModel.getNotificationMessage(
                            user,
                            notificationSettings.hidePersonal,
                            taskDateString
                        ),
                        date.time + 1000 * taskModel.reminderOffset,
                        taskModel,
                        false,
                        false
                    )
                )

                // Follow-ups exist only for health tasks when the user's settings allow them. They
                // are counted in minutes from the task time itself, not from the offset time.
                // Example: 18:00 with followUp 30 gives 18:30.
                if (taskModel.type.isHealth()) {
                    if (notificationSettings.shouldAddReminders()) {
                        notifications.add(
                            NotificationModel(
                                notificationId,
                                getString(R.string.perx_health),
                                taskModel.getFollowUpReminderMessage(
                                    user, notificationSettings.hidePersonal
                                ),
                                date.time + 60 * notificationSettings.followUp * 1000,
                                taskModel,
                                false,
                                true
                            )
                        )
                    }
                }
            }
        }
        // Unlike the loop above, this scan covers the whole incomplete list, not just the first
        // 60, and keeps only today's activity tasks.
        val activityTaskModelList = ArrayList<TaskModel>()
        taskList.forEach {
            if (it.type == TaskType.ACTIVITY && it.date == Date().onlyDate()) {
                activityTaskModelList.add(it)
            }
        }
        if (activityTaskModelList.isNotEmpty()) {
            Timber.d("THERE ARE ACTIVITY TASKS")
            val alarmManager = getSystemService(ALARM_SERVICE) as? AlarmManager

            alarmManager?.let {
                // Today's activity tasks are stored under "activityTaskList" before the
                // step-counter alarm is armed 45 minutes from now.
                localDataManager.saveObject("activityTaskList", activityTaskModelList)

                // Request code 17 is shared with the measurement alarm below. The target receiver
                // classes differ, so the two PendingIntents are still distinct.
                val pendingIntent = PendingIntent.getBroadcast(
                    this@NotificationSchedulerService,
                    17,
                    Intent(this@NotificationSchedulerService, StepCounterBroadcastReceiver::class.java),
                    getPendingIntentCancelFlags()
                )
                // From API 23 the alarm may fire while the device is idle. It is inexact, unlike
                // the exact alarm used for notifications.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    alarmManager.setAndAllowWhileIdle(
                        AlarmManager.RTC_WAKEUP,
                        Date().time + 45 * 60 * 1000,
                        pendingIntent
                    )
                } else {
                    alarmManager.setExact(
                        AlarmManager.RTC_WAKEUP,
                        Date().time + 45 * 60 * 1000,
                        pendingIntent
                    )
                }
            }
        } else {
            // With no activity task for today, the stored list is removed.
            localDataManager.removeObject("activityTaskList")
        }
        val measurementTasks = ArrayList<TaskModel>()
        taskList.forEach {
            var permission = false
            if (it.type == TaskType.MEASUREMENT && it.date == Date().onlyDate()) {
                // The first action's clinicalMeasurementId is the permission key, with "-" when no
                // action or id is present.
                val benefitId = it.taskActions.firstOrNull()?.action?.clinicalMeasurementId ?: "-"

                permission = googleFitViewModel.hasPermission(benefitId)
            }
            if (permission) {
                 measurementTasks.add(it)
            }
        }
        // If at least one of today's measurement tasks has its permission granted, a sync
        // broadcast is armed 45 minutes from now. Unlike the activity case, nothing is stored or
        // removed here.
        if (measurementTasks.size > 0) {
            Timber.d("THERE ARE MEASUREMENT TASKS")
            val alarmManager = getSystemService(ALARM_SERVICE) as? AlarmManager

            alarmManager?.let {
                val pendingIntent = PendingIntent.getBroadcast(
                    this@NotificationSchedulerService,
                    17,
                    Intent(this@NotificationSchedulerService, MeasurementSynchronizerBroadcastReceiver::class.java),
                    getPendingIntentCancelFlags()
                )
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    alarmManager.setAndAllowWhileIdle(
                        AlarmManager.RTC_WAKEUP,
                        Date().time + 45 * 60 * 1000,
                        pendingIntent
                    )
                } else {
                    alarmManager.setExact(
                        AlarmManager.RTC_WAKEUP,
                        Date().time + 45 * 60 * 1000,
                        pendingIntent
                    )
                }
        }
        }



        // Sorting puts the earliest fire time first, which is the entry scheduleNextNotification
        // arms.
        if (notifications.size > 1) {
            notifications.sortBy {
                it.time
            }
        }
        notifications
    }

    /**
     * Looks only at the first entry of the list saved by the previous scheduling pass.
     */
    fun checkIfMissedANotification() {
        if (localDataManager.containsObject("notificationList")) {
            Timber.d("Checking if a notification was missed")
            val notification: NotificationModel? =
                localDataManager.getObject<ArrayList<NotificationModel>?>(
                    "notificationList",
                    object : TypeToken<ArrayList<NotificationModel>>() {}.type
                )?.getOrNull(0)
            // That entry counts as missed only if its time has passed, it is not a snooze,
            // isReminder is not true, and its task id has not been flagged before.
            if (notification != null && notification.time < Date().time
                && !notification.isSnooze && notification.isReminder != true
                && !localDataManager.containsObject(notification.taskModel.taskId)
            ) {
                Timber.d("A notification was missed: $notification")
                // The task id is saved as a key so the same missed notification is not counted or
                // reported again on later passes.
                localDataManager.saveObject(notification.taskModel.taskId, true)

                //SET NOTIFICATIONS MISSED COUNT
                val notificationsMissed =
                    localDataManager.getObject(
                        "keyNotificationsMissedCount",
                        Int::class.java
                    )
                // The counter starts at 1 when absent, and is otherwise incremented.
                if (notificationsMissed != null) {
                    localDataManager.saveObject(
                        "keyNotificationsMissedCount",
                        notificationsMissed + 1
                    )
                } else {
                    localDataManager.saveObject("keyNotificationsMissedCount", 1)
                }

                // This stays false below API 23, where the power check is skipped.
                var isIgnoringBatteryOptimisations = false
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    (getSystemService(Context.POWER_SERVICE) as PowerManager).apply {
                        isIgnoringBatteryOptimisations = isIgnoringBatteryOptimizations(
                            packageName
                        )
                    }
                }

                // Reports the missed entry, the current time and the battery-optimisation state,
                // so missed alarms can be related to power restrictions.
                AnalyticsHelper.trackEvent(
                    AnalyticsEvents.NOTIFICATION_MISSED, hashMapOf(
                        AnalyticsProperty.LOCAL_TIME to Date(),
                        AnalyticsProperty.NOTIFICATION_TIME to Date(notification.time),
                        AnalyticsProperty.NOTIFICATION_TITLE to notification.title,
                        AnalyticsProperty.NOTIFICAITON_SUBTITLE to notification.body,
                        AnalyticsProperty.NOTIFICATION_ID to notification.notificationId,
                        AnalyticsProperty.NOTIFICATION_IS_REMINDER to (notification.isReminder
                            ?: false),
                        AnalyticsProperty.NOTIFICATION_IS_IS_SNOOZE to notification.isSnooze,
                        AnalyticsProperty.NOTIFICATION_TASK_ID to notification.taskModel.taskId,
                        AnalyticsProperty.IS_IGNORING_BATTERY_OPTIMIZATIONS to isIgnoringBatteryOptimisations
                    )
                )
            }
        }
    }

    /**
     * The whole sorted list is saved, but only its first entry gets an alarm. With an empty list
     * nothing is saved or armed, and any earlier list and alarm stay in place.
     */
    fun scheduleNextNotification(notificationList: ArrayList<NotificationModel>) {
        notificationList.getOrNull(0)?.let {
            // The saved list is what checkIfMissedANotification reads on the next pass.
            localDataManager.saveObject("notificationList", notificationList)
            val receiverIntent = Intent(this, NotificationBroadcastReceiver::class.java)
            // The request code is fixed, so this alarm replaces any one set by an earlier pass.
            val pendingIntent = PendingIntent.getBroadcast(
                this,
                0,
                receiverIntent,
                getPendingIntentCancelFlags()
            )

            // If the AlarmManager service cannot be obtained, the list is still saved but no alarm
            // is set.
            val alarmManager = getSystemService(ALARM_SERVICE) as? AlarmManager

            alarmManager?.let {
                Timber.d("SCHEDULING BROADCAST: ${notificationList[0]}")
                // From API 23 the exact alarm may fire even in idle mode. Older versions use
                // setExact with the same first-entry time.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    alarmManager.setExactAndAllowWhileIdle(
                        AlarmManager.RTC_WAKEUP,
                        notificationList[0].time,
                        pendingIntent
                    )
                } else {
                    alarmManager.setExact(
                        AlarmManager.RTC_WAKEUP,
                        notificationList[0].time,
                        pendingIntent
                    )
                }
            }
        }


    }


}
