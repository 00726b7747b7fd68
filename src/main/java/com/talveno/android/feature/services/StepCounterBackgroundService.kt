/*
 * A lifecycle-aware service reads today's step total from Google Fit and compares it with the step
 * targets of activity tasks cached in local storage. On API 26 and above it first runs in the
 * foreground with a minimal notification, and it schedules its own stop 40 seconds after each
 * start. Each emission of the user LiveData triggers a Fit read. Every cached task whose target is
 * met is flagged in local storage under its task id, then either announced in a notification or
 * auto-completed through the task view model, with the notification shown once the result arrives.
 * If a target is not met, an alarm asks a broadcast receiver to check again 45 minutes later.
 */
package com.talveno.android.feature.services

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.AudioManager
import android.os.Build
import android.os.Handler
import android.os.PowerManager
import androidx.core.app.NotificationCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.LifecycleService
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.fitness.Fitness
import com.google.android.gms.fitness.FitnessOptions
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.fitness.data.Field
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.talveno.android.TalveNoApplication
import com.talveno.android.R
import com.talveno.android.data.LocalDataManager
import com.talveno.android.data.SystemResourceProvider
import com.talveno.android.data.models.NotificationSettings
import com.talveno.android.data.models.ReportType
import com.talveno.android.data.models.TaskModel
import com.talveno.android.data.models.TaskStatus
import com.talveno.android.data.models.TaskType
import com.talveno.android.feature.common.MainActivity
import com.talveno.android.feature.common.UserViewModel
import com.talveno.android.feature.today.tasks.TaskViewModel
import com.talveno.android.utils.AnalyticsEvents
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.AnalyticsProperty
import com.talveno.android.utils.NotificationUtils
import com.talveno.android.utils.getPendingIntentCancelFlags
import com.talveno.android.utils.getPendingIntentUpdateCurrentFlags
import java.util.Date
import javax.inject.Inject
import timber.log.Timber

class StepCounterBackgroundService : LifecycleService() {

  /**
   * Set in onStartCommand on API 26 and above and cleared in onDestroy, so the delayed 40-second
   * check does nothing once the service has already been destroyed.
   */
  private var serviceRunning: Boolean = false

  @Inject lateinit var localDataManager: LocalDataManager
  @Inject lateinit var taskViewModel: TaskViewModel
  @Inject lateinit var userViewModel: UserViewModel
  @Inject lateinit var systemResourceProvider: SystemResourceProvider

  /**
   * Used only for the permission check in onStartCommand, so the signed-in account must hold both
   * read and write access to step count deltas, or the service stops at once.
   */
  private val fitnessOptions = FitnessOptions.builder()
      .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
      .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_WRITE)
      .build()


  /**
   * Injection happens here because the lateinit fields are first read from onStartCommand onward,
   * and reading one before injection throws.
   */
  override fun onCreate() {
    super.onCreate()
    Timber.d("STARTING SC BS")
    (application as TalveNoApplication)
        .appComponent
        .inject(this)
  }

  override fun onStartCommand(
    intent: Intent?,
    flags: Int,
    startId: Int
  ): Int {
    // The 40000 ms delay limits the run time of each start; the posted check runs on the looper of
    // the thread that created the Handler.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      serviceRunning = true
      runAsForegroundService()
      val service = this
      val handler = Handler()
      handler.postDelayed({
        if (service.serviceRunning) {
          // stopSelf(startId) only stops the service if no later start has arrived, so a newer
          // start keeps it alive until its own 40-second check.
          service.stopSelf(startId)
        }
      }, 40000)
    }
    Timber.d("CHECKING PERMISSIONS")
    // A null last-signed-in account, or one missing either step access, fails this check and leads
    // straight to stopSelf.
    if (GoogleSignIn.hasPermissions(
            GoogleSignIn.getLastSignedInAccount(applicationContext),
            fitnessOptions
        )
    ) {
      // Observing with this service as owner ends the observation when the service is destroyed.
      // Every emission starts a new read, and the per-task flags in local storage keep a task from
      // being handled twice across reads.
      userViewModel.getUserWithBehavior()
          ?.observe(this) {
            readStepsFromGoogleFit()
          }
    } else {
      Timber.d("NO PERMISSIONS GRANTED")
      stopSelf()
    }
    // The return value, and with it the restart behaviour, is left to the superclass.
    return super.onStartCommand(
        intent,
        flags,
        startId
    )
  }

  /**
   * Builds an ongoing, minimum-priority service notification on the channel supplied by
   * NotificationUtils and posts it with id 1 through startForeground.
   */
  private fun runAsForegroundService() {

    val channelId = NotificationUtils.getForegroundNotificationChannel(applicationContext)

    val icon: Bitmap = BitmapFactory.decodeResource(
        resources,
        R.mipmap.ic_launcher
    )
    val notification = NotificationCompat.Builder(
        this,
        channelId
    )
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
        .setContentText(getString(R.string.checking_step_count))
        .setAutoCancel(true)
        .setPriority(NotificationCompat.PRIORITY_MIN)
        .setCategory(NotificationCompat.CATEGORY_SERVICE)
        .build()
    startForeground(
        1,
        notification
    )
  }

  private fun readStepsFromGoogleFit() {

    // The anonymous TypeToken subclass keeps the generic ArrayList<TaskModel> type at runtime, so
    // the local store can rebuild the list with its element type.
    val arrayListType = object : TypeToken<java.util.ArrayList<TaskModel>>() {

    }
        .getType()

    // Both locals are captured by the listener closures below. skipStopService keeps the complete
    // listener from ending the service while auto-completions are in flight, and
    // pendingCompletions counts those completions down.
    var skipStopService = false
    var pendingCompletions = 0

    // Without a cached task list there is nothing to compare, so the service stops.
    if (localDataManager.containsObject("activityTaskList")) {
      try {
        val taskList: java.util.ArrayList<TaskModel>? =
          localDataManager.getObject(
              "activityTaskList",
              arrayListType
          ) as java.util.ArrayList<TaskModel>?

        Timber.d("READING FROM G FIT FROM BACKGROUND SERVICE")
        // If no account is signed in, !! throws here, synchronously inside the try, so the catch
        // below logs the error and stops the service.
        GoogleSignIn.getLastSignedInAccount(applicationContext)!!
            .let { gsa ->
              val googleFitAccount = Fitness.getHistoryClient(
                  applicationContext,
                  gsa
              )
                  .readDailyTotal(DataType.TYPE_STEP_COUNT_DELTA)

              // The listeners run later, after the read task resolves, and the surrounding try has
              // returned by then, so it does not cover exceptions thrown inside them.
              googleFitAccount.addOnSuccessListener { dataSet ->
                Timber.d("################")
                // An empty data set counts as 0 steps; otherwise only the steps field of the first
                // data point is read.
                val totalSteps =
                  if (dataSet.isEmpty) {
                    Timber.d("NO data")
                    0

                  } else {
                    Timber.d("With data")
                    dataSet.dataPoints.first()
                        .getValue(Field.FIELD_STEPS)
                        .asInt()
                  }

                taskList?.forEach { task ->
                  val taskAction = task.taskActions.firstOrNull()

                  // A task with no first action or no dosage amount gets Int.MAX_VALUE, which no
                  // step count reaches, so it always falls to the reschedule branch. A dosage of
                  // 5000.0 gives 5000, and 6200 steps meets it; toInt truncates, so 4999.9 becomes
                  // 4999.
                  val stepsTarget = taskAction?.action?.dosageAmount?.toInt() ?: Int.MAX_VALUE
                  if (totalSteps >= stepsTarget) {

                    // The flag is written before any notification or completion, so a later read,
                    // or a second task with the same id in this list, skips the task.
                    if (!localDataManager.containsObject(task.taskId) && task.status != TaskStatus.COMPLETE) {

                      localDataManager.saveObject(
                          task.taskId,
                          true
                      )
                      // When resultPossible is true the user decides through the notification
                      // actions; when it is false or null the task is completed automatically.
                      if (task.resultPossible == true) {
                        // show notification
                        showActivityNotification(
                            totalSteps,
                            stepsTarget,
                            task
                        )
                      } else {

                        // Complete the task; the service stops once the result arrives
                        skipStopService = true
                        // The count is raised before completeTask is called, and each response
                        // lowers it by one, so with two auto-completed tasks only the second
                        // response stops the service.
                        pendingCompletions++
                        val taskAction =
                          task.taskActions.firstOrNull()
                        // A task with no action sends a list holding one empty action id.
                        taskViewModel.completeTask(
                            taskId = task.taskId,
                            taskActionIds = listOf(taskAction?.taskActionId ?: ""),
                            complete = true,
                            reportType = ReportType.FULL, forceCompletion = false
                        )
                            .observe(
                                this
                            ) { response ->
                              val updatedTask: TaskModel =
                                response?.data ?: task
                              // If the response carries no data, the cached task is shown instead;
                              // its status decides whether the notification gets action buttons.
                              showActivityNotification(
                                  totalSteps,
                                  stepsTarget,
                                  updatedTask
                              )
                              // With several auto-completed tasks, the service stops once every
                              // pending completion has responded.
                              if (--pendingCompletions == 0) {
                                this.stopSelf()
                              }
                            }
                      }
                    } else {
                      // Task was already presented or completed. We do nothing.
                      Timber.d("This task was already presented")
                    }
                  } else {
                    // The alarm is scheduled at most once per service instance, however many tasks
                    // fall short, because nothing resets the flag.
                    if (!hasReScheduleNextStepCheck) {
                      // Schedule an alarm to check again
                      hasReScheduleNextStepCheck = true
                      scheduleNextStepCheck()
                    }
                  }
                }
                Timber.d("Total steps: %s", totalSteps)
              }
                  .addOnFailureListener(
                      {
                        Timber.d("Exception: %s", it.message)
                      }
                  )
                  .addOnCompleteListener {
                    Timber.d("On Complete: %s", it)
                    // This listener runs after either success or failure. After a failed read no
                    // completions were started, so the service stops here.
                    if (!skipStopService) {
                      this.stopSelf()
                    }
                  }
            }
      } catch (e: Exception) {
        Timber.e(
            e,
            "Exception reading from gFit"
        )
        // Any exception raised while loading the list or starting the read ends the service.
        this.stopSelf()
      }
    } else {
      this.stopSelf()
    }
  }

  /**
   * Per-instance flag read and set only by the short-of-target branch in readStepsFromGoogleFit.
   */
  internal var hasReScheduleNextStepCheck: Boolean = false

  /**
   * Posts a notification about a task whose step target was met, with the task's id hash as
   * notification id, so a later notification for the same task replaces the earlier one, then logs
   * an analytics event.
   */
  internal fun showActivityNotification(
    totalSteps: Int,
    stepsTarget: Int,
    task: TaskModel
  ) {

    val takeNowIntent = createTakeNowIntent(task)
    val markAsTakenIntent = createMarkAsTakenIntent(task)

    val channelId = "PerxChannel"

    // Reads the LiveData's current value without observing, so it is null when the user has not
    // loaded yet.
    val user = userViewModel.getUserWithBehavior()
        ?.value
        ?.data

    val notificationSettings = user?.notificationSettings ?: NotificationSettings()

    val id: String
    // On API 26 and above a stored channel value is mapped through getChannelIdFromId, and a new
    // channel is created from the settings otherwise; below API 26 the fixed string is passed.
    if (localDataManager.containsObject("PerxChannel")) {
      val channel = localDataManager.getObject(
          "PerxChannel",
          String::class.java
      )

      id = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        if (channel != null) {
          NotificationUtils.getChannelIdFromId(
              channel,
              notificationSettings
          )
        } else {
          NotificationUtils.createOrUpdateChannel(notificationSettings)
        }
      } else {
        channelId
      }
    } else {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        id = NotificationUtils.createOrUpdateChannel(notificationSettings)
      } else {
        id = channelId
      }
    }


    val largeIcon = BitmapFactory.decodeResource(
        resources,
        R.mipmap.ic_launcher
    )

    val text = task.getAutoCompleteNotification()

    val notificationBuilder = NotificationCompat.Builder(
        applicationContext,
        id
    )
        .setSmallIcon(task.type.notificationIcon)
        .setLargeIcon(largeIcon)
        .setColor(
            ResourcesCompat.getColor(
                resources,
                R.color.colorPrimary,
                null
            )
        )
        .setContentTitle(getString(R.string.perx_health))
        .setStyle(NotificationCompat.BigTextStyle().bigText(text))
        .setContentText(text)
        .setAutoCancel(true)

    // Tapping the body opens the same activity intent as the first action button.
    notificationBuilder.setDefaults(Notification.DEFAULT_ALL)
        .setContentIntent(takeNowIntent)

    // Action buttons are added only for tasks that are not complete, so an auto-completed task
    // whose response reports COMPLETE gets a plain notification.
    if (task.status != TaskStatus.COMPLETE) {

      notificationBuilder.addAction(
          R.drawable.ic_pill,
          getString(R.string.complete_now),
          takeNowIntent
      )
      notificationBuilder.addAction(
          R.drawable.ic_nav_terms_conditions,
          getString(R.string.mark_as_complete),
          markAsTakenIntent
      )
    }

    val notification = notificationBuilder.build()

    val notificationManager: NotificationManager =
      getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    notificationManager.notify(
        task.taskId.hashCode(),
        notification
    )

    // The battery-optimization check needs API 23, so older versions report false.
    val isIgnoringBatteryOptimizations = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
      powerManager.isIgnoringBatteryOptimizations(
          this.packageName
      )
    } else {
      false
    }

    // Each volume the provider returns as null is logged as -1.
    AnalyticsHelper.trackEvent(
        AnalyticsEvents.NOTIFICATION_IN_APP,
        hashMapOf(
            AnalyticsProperty.NOTIFICATION_TITLE to getString(R.string.perx_health),
            AnalyticsProperty.NOTIFICAITON_SUBTITLE to text,
            AnalyticsProperty.LOCAL_TIME to Date(),
            AnalyticsProperty.NOTIFICATION_ID to task.taskId.hashCode(),
            AnalyticsProperty.NOTIFICATION_IS_REMINDER to false,
            AnalyticsProperty.NOTIFICATION_IS_IS_SNOOZE to false,
            AnalyticsProperty.NOTIFICATION_TASK_ID to task.taskId,
            AnalyticsProperty.IS_IGNORING_BATTERY_OPTIMIZATIONS to isIgnoringBatteryOptimizations,
            AnalyticsProperty.NOTIFICATION_SYSTEM_VOLUME to (systemResourceProvider.getSystemVolume(
                AudioManager.STREAM_SYSTEM
            ) ?: -1),
            AnalyticsProperty.NOTIFICATION_ALARM_VOLUME to (systemResourceProvider.getSystemVolume(
                AudioManager.STREAM_ALARM
            ) ?: -1),
            AnalyticsProperty.NOTIFICATION_NOTIFICATION_VOLUME to (systemResourceProvider.getSystemVolume(
                AudioManager.STREAM_NOTIFICATION
            ) ?: -1),
            AnalyticsProperty.NOTIFICATION_RINGTONE_VOLUME to (systemResourceProvider.getSystemVolume(
                AudioManager.STREAM_RING
            ) ?: -1)
        )
    )
  }

  /**
   * Setting the action to the task id makes the intents of different tasks unequal, so request
   * code 0 with update-current flags yields a separate PendingIntent per task instead of
   * overwriting one.
   */
  private fun createTakeNowIntent(task: TaskModel): PendingIntent? {

    val resultIntent = Intent(
        applicationContext,
        MainActivity::class.java
    ).apply {
      action = task.taskId
      putExtra(
          "notificationId",
          task.taskId.hashCode()
      )
      task.taskId.let {
        putExtra(
            "taskId",
            it
        )
      }
    }
    // Create the TaskStackBuilder and add the intent, which inflates the back
    // stack
    val stackBuilder =
      TaskStackBuilder.create(applicationContext)
    // TaskStackBuilder adds MainActivity's declared parent activities ahead of the intent, so Back
    // returns through them.
    stackBuilder.addNextIntent(resultIntent)
    return stackBuilder.getPendingIntent(
        0,
        getPendingIntentUpdateCurrentFlags()
    )
  }

  private fun createMarkAsTakenIntent(task: TaskModel): PendingIntent {
    // The whole task is passed as a JSON string, which the receiving service must parse back into
    // a TaskModel.
    val serializedTask = Gson().toJson(task)

    val markAsTakenIntent = Intent(
        applicationContext,
        SelfReportMedicationService::class.java
    ).apply {
      action = task.taskId
      putExtra(
          "notificationId",
          task.taskId.hashCode()
      )
      putExtra(
          "taskModel",
          serializedTask
      )
    }
    // Request code 2 is shared by all tasks; the task-id action keeps each task's PendingIntent
    // distinct.
    return PendingIntent.getService(
        applicationContext,
        2,
        markAsTakenIntent,
        getPendingIntentUpdateCurrentFlags()
    )
  }

  /**
   * Schedules StepCounterBroadcastReceiver to fire 2,700,000 ms after the current wall-clock time;
   * if no AlarmManager is returned, nothing is scheduled.
   */
  internal fun scheduleNextStepCheck() {

    val alarmManager: AlarmManager? = getSystemService(Context.ALARM_SERVICE) as? AlarmManager

    if (alarmManager != null) {
      val stepCounterIntent =
        Intent(this, StepCounterBroadcastReceiver::class.java)
      // Fixed request code 17 with the same intent means every schedule refers to one alarm slot,
      // so a new schedule replaces the previous one.
      val stepCounterPendingIntent =
        PendingIntent.getBroadcast(
            this,
            17,
            stepCounterIntent,
            getPendingIntentCancelFlags()
        )

      // Check again in 45 minutes
      val delayMillis = Date().time + 2700000L

      // RTC_WAKEUP wakes the device at the given wall-clock time. Despite its name, delayMillis is
      // that absolute time: at now = 1,000,000 it is 3,700,000. On API 23 and above the alarm may
      // fire in Doze but is not exact; below that setExact is used.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        alarmManager.setAndAllowWhileIdle(
            AlarmManager.RTC_WAKEUP,
            delayMillis,
            stepCounterPendingIntent
        )
      } else {
        alarmManager.setExact(
            AlarmManager.RTC_WAKEUP,
            delayMillis,
            stepCounterPendingIntent
        )
      }
    }
  }

  /**
   * Clearing the flag before teardown makes any pending 40-second callback skip its stopSelf call.
   */
  override fun onDestroy() {
    serviceRunning = false
    super.onDestroy()
  }
}
