/*
 * Refreshes every PerxWidget instance on the home screen. Each start can first run the service in
 * the foreground. With valid credentials it fetches user statistics, then today's tasks, and
 * renders the streak, progress bar, next task, check-in heart and click targets; without them it
 * renders the login layout. The calls run as a chain: onStartCommand fetches statistics,
 * onUserStats stores streakText and fetches tasks, and onTodaysTasks reads streakText and renders.
 * Both render paths end with stopSelf.
 */
package com.talveno.android.feature.services

import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.view.View
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.LifecycleService
import androidx.lifecycle.lifecycleScope

import com.google.gson.Gson
import com.talveno.android.TalveNoApplication
import com.talveno.android.R
import com.talveno.android.data.PerxCredentialsManager
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.MeasurementCardModel
import com.talveno.android.data.models.MedCardModel
import com.talveno.android.data.models.PhysioCardModel
import com.talveno.android.data.models.TaskModel
import com.talveno.android.data.models.TaskStatus
import com.talveno.android.data.models.TaskType
import com.talveno.android.data.models.TodayScriptCardModel
import com.talveno.android.data.models.UserStatistics
import com.talveno.android.data.repositories.TaskRepository
import com.talveno.android.data.repositories.UserRepository
import com.talveno.android.feature.common.MainActivity
import com.talveno.android.feature.customviews.PerxWidget
import com.talveno.android.feature.preauth.splash.SplashActivity
import com.talveno.android.feature.today.tasks.measurement.MeasurementActivity
import com.talveno.android.feature.today.tasks.medication.MedVerificationActivity
import com.talveno.android.feature.today.tasks.physio.PerformPhysioSessionActivity
import com.talveno.android.feature.today.tasks.script.PrescriptionVerificationActivity
import com.talveno.android.utils.NotificationUtils
import com.talveno.android.utils.getEmptyPendingIntentFlags
import com.talveno.android.utils.getPendingIntentUpdateCurrentFlags
import com.talveno.android.utils.toAMPMFormat

import javax.inject.Inject

import kotlinx.coroutines.launch

import org.threeten.bp.LocalDate

import timber.log.Timber

/**
 * This constant holds the same string that onStartCommand reads as a literal.
 */
const val ARG_CAN_SKIP_FOREGROUND_NOTIFICAITON = "argCanSkipNotification"

class WidgetUpdateService : LifecycleService() {

    @Inject
    lateinit var secureCredentialsManager: PerxCredentialsManager

    @Inject
    lateinit var taskRepository: TaskRepository

    @Inject
    lateinit var userRepository: UserRepository

    /**
     * Set in onUserStats and read in onTodaysTasks, so it is already filled when the tasks are
     * rendered.
     */
    private var streakText: String? = null

    override fun onCreate() {
        super.onCreate()

        Timber.w("Creating WidgetUpdateService")

        val application = application as TalveNoApplication
        application.appComponent.inject(this)

    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Timber.w("Starting  command WidgetUpdateService")

        // A null intent or a missing extra gives false, which means the service goes foreground.
        val canSkipNotification = intent?.getBooleanExtra("argCanSkipNotification", false) ?: false
        if (!canSkipNotification) {
            Timber.w("RUNNING UPDATE  WIDGET AS FOREGROUND SERVICE")
            // A start through startForegroundService needs this startForeground call; passing true
            // for the skip flag leaves the service in the background.
            runAsForegroundService()
        } else {
            Timber.w("RUNNING UPDATE WIDGET WITHOUT NOTIFICAITON")

        }

        if (secureCredentialsManager.hasValidCredentials()) {
            // Both network calls run in lifecycleScope, so they are cancelled if the service is
            // destroyed before they finish.
            lifecycleScope.launch {
                val response = userRepository.getUserStatistics()
                onUserStats(response)
            }
        } else {
            showLoginBtn()
        }

        return super.onStartCommand(intent, flags, startId)
    }

    private fun runAsForegroundService() {
        val notificationChannel = NotificationUtils.getForegroundNotificationChannel(applicationContext)

        val largeIcon = BitmapFactory.decodeResource(this.resources, R.mipmap.ic_launcher)
        val notification = NotificationCompat.Builder(this, notificationChannel)
            .setSmallIcon(TaskType.MEDICATION.notificationIcon)
            .setOngoing(true)
            .setLargeIcon(largeIcon)
            .setColor(ResourcesCompat.getColor(resources, R.color.colorPrimary, null))
            .setContentTitle(getString(R.string.perx_health))
            .setContentText(getString(R.string.synchronizing))
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setCategory(NotificationCompat.CATEGORY_SERVICE)
            .setSound(null).build()
        // Notification id 1 is shared with SelfReportMedicationService's foreground notification.
        startForeground(1, notification)
    }

    private fun onUserStats(userStats: ApiResponse<UserStatistics>) {
        Timber.w("OnUserStats response: $userStats")

        // A streak of 5 becomes "5"; a null anywhere in the chain shows "-".
        streakText = userStats.data?.streak?.statistics?.currentDaysCompliantStreak?.toString() ?: "-"

        lifecycleScope.launch {
            // LocalDate.toString() produces ISO "yyyy-MM-dd", taken from the device's current
            // date.
            val response = taskRepository.getTasksForDate(LocalDate.now().toString())
            onTodaysTasks(response)
        }
    }

    private fun showLoginBtn() {
        Timber.w("Updating the login state")

        val loggedOutView = RemoteViews(packageName, R.layout.perx_widget)
        // INVISIBLE hides these layouts but keeps their space, unlike GONE.
        loggedOutView.setViewVisibility(R.id.topLayout, View.INVISIBLE)
        loggedOutView.setViewVisibility(R.id.bottomLayout, View.INVISIBLE)
        loggedOutView.setViewVisibility(R.id.loginLayout, View.VISIBLE)

        val loginIntent = Intent(applicationContext, SplashActivity::class.java)
        loggedOutView.setOnClickPendingIntent(
            R.id.loginButton,
            PendingIntent.getActivity(
                applicationContext,
                0,
                loginIntent,
                getEmptyPendingIntentFlags()
            )
        )

        val providerComponent = ComponentName(this, PerxWidget::class.java)
        val appWidgetManager = AppWidgetManager.getInstance(this)
        // Updating by ComponentName applies the same views to every placed instance of the widget.
        appWidgetManager?.updateAppWidget(providerComponent, loggedOutView)
        stopSelf()
    }

    private fun onTodaysTasks(tasks: ApiResponse<List<TaskModel>>) {
        Timber.w("OnTodaysTasks")

        // DAILY tasks are left out of the next-task choice and the progress; they only decide the
        // heart icon.
        val filterEodScriptTasks = tasks.data?.filter { it.type != TaskType.DAILY }
        // Prefer the earliest open task with a time, otherwise any open task
        val firstTaskOfDay = filterEodScriptTasks?.sortedBy { it.time }?.filter { it.time != null }?.firstOrNull { it.status != TaskStatus.COMPLETE }
            ?: filterEodScriptTasks?.sortedBy { it.time }?.firstOrNull { it.status != TaskStatus.COMPLETE }

        // Completed count times 100, divided by the total with integer division. Three done out of
        // eight gives 300 / 8 = 37.
        val completedTasks = (filterEodScriptTasks?.count { it.status == TaskStatus.COMPLETE } ?: 0) * 100
        // A null or empty list uses a divisor of 1 with a count of 0, so progress is 0 rather than
        // a division by zero.
        val totalSize = if (filterEodScriptTasks.isNullOrEmpty()) 1 else filterEodScriptTasks.size
        val progress = completedTasks / totalSize

        Timber.w("Tasks completed progress: $progress")
        // The heart is filled only when the first DAILY task is complete; no DAILY task or null
        // data gives the gray heart.
        val dailyCheckinCompleted = tasks.data?.firstOrNull { it.type == TaskType.DAILY }?.status == TaskStatus.COMPLETE

        Timber.w("Next task: $firstTaskOfDay")

        val loggedInView = RemoteViews(packageName, R.layout.perx_widget)
        loggedInView.setViewVisibility(R.id.topLayout, View.VISIBLE)
        loggedInView.setViewVisibility(R.id.bottomLayout, View.VISIBLE)
        loggedInView.setViewVisibility(R.id.loginLayout, View.INVISIBLE)

        loggedInView.setTextViewText(R.id.streakTv, streakText)

        val localTime = firstTaskOfDay?.localStartTime
        // With no open task, or a task without a local start time, the time view is removed with
        // GONE.
        if (localTime == null) {
            loggedInView.setViewVisibility(R.id.taskTime, View.GONE)
        } else {
            loggedInView.setViewVisibility(R.id.taskTime, View.VISIBLE)
            loggedInView.setTextViewText(R.id.taskTime, localTime.toAMPMFormat() ?: "")
        }

        // When no open task is left, the text reads "all tasks completed".
        loggedInView.setTextViewText(R.id.nextTaskInfo, firstTaskOfDay?.detailTitle ?: getString(R.string.all_tasks_completed))
        // The bar's max is 100, matching the 0–100 scale computed above.
        loggedInView.setProgressBar(R.id.progressBar, 100, progress, false)
        loggedInView.setImageViewResource(R.id.heartImage, if (dailyCheckinCompleted) R.drawable.heart_small else R.drawable.heart_small_gray)
        loggedInView.setImageViewResource(R.id.bottomImage, firstTaskOfDay?.type?.icon ?: R.drawable.perx_icon)

        val openAppIntent = Intent(applicationContext, SplashActivity::class.java)

        val pendingIntent: PendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PendingIntent.getActivity(applicationContext, 0, openAppIntent, PendingIntent.FLAG_IMMUTABLE)
        } else {
            PendingIntent.getActivity(applicationContext, 0, openAppIntent, 0)
        }
        loggedInView.setOnClickPendingIntent(R.id.topLayout, pendingIntent)

        // Tapping the bottom area opens the screen for the next task, or MainActivity when there
        // is no matching task type.
        val bottomLayoutIntent: PendingIntent? = createActionIntent(applicationContext, firstTaskOfDay)
        loggedInView.setOnClickPendingIntent(R.id.bottomLayout, bottomLayoutIntent)

        val providerComponent = ComponentName(this, PerxWidget::class.java)
        val appWidgetManager = AppWidgetManager.getInstance(this)
        appWidgetManager?.updateAppWidget(providerComponent, loggedInView)
        stopSelf()
    }

    private fun createActionIntent(
        context: Context,
        taskModel: TaskModel?
    ): PendingIntent? {
        // Each known task type maps to its activity with the task encoded as a JSON card. The !!
        // cannot throw in these branches, because a non-null type match means taskModel is
        // non-null. A null task or any other type opens MainActivity.
        val intent = when (taskModel?.type) {
            TaskType.MEDICATION -> {
                Intent(context, MedVerificationActivity::class.java).apply {
                    putExtra("argMedCard", Gson().toJson(MedCardModel(taskModel!!)))
                }
            }
            TaskType.PHYSIO -> {
                Intent(context, PerformPhysioSessionActivity::class.java).apply {
                    putExtra("extraPhysioCard", Gson().toJson(PhysioCardModel(taskModel!!)))
                }
            }
            TaskType.MEASUREMENT -> {
                Intent(context, MeasurementActivity::class.java).apply {
                    putExtra(
                        "extraMeasurementName",
                        taskModel?.actions?.firstOrNull()?.clinicalMeasurement?.name ?: context.getString(R.string.measurement)
                    )
                    putExtra("extraMeasurementId", taskModel?.actions?.firstOrNull()?.measurement?.clinicalMeasurementId)
                    putExtra("extraMeasurementCard", Gson().toJson(MeasurementCardModel(taskModel!!)))
                }
            }
            TaskType.SCRIPT -> {
                Intent(context, PrescriptionVerificationActivity::class.java).apply {
                    putExtra("argScript", Gson().toJson(TodayScriptCardModel(taskModel!!)))
                }
            }
            else -> {
                Intent(context, MainActivity::class.java)
            }
        }.apply {
            if (taskModel?.taskId != null) {
                // Using the task id as the action makes intents for different tasks unequal under
                // Intent.filterEquals, so their PendingIntents are not matched with one another.
                action = taskModel.taskId
                putExtra("taskId", taskModel.taskId)
            }
        }

        // addParentStack adds the manifest-declared parents of the target activity, so Back from
        // the task screen returns through them. The MainActivity case adds no parents.
        return TaskStackBuilder.create(context).run {
            when (taskModel?.type) {
                TaskType.MEDICATION -> {
                    addParentStack(MedVerificationActivity::class.java)
                }
                TaskType.PHYSIO -> {
                    addParentStack(PerformPhysioSessionActivity::class.java)
                }
                TaskType.MEASUREMENT -> {
                    addParentStack(MeasurementActivity::class.java)
                }
                TaskType.SCRIPT -> {
                    addParentStack(PrescriptionVerificationActivity::class.java)
                }
                else -> {

                }
            }
            addNextIntent(intent)
            // Request code 0 is used for every bottom-area PendingIntent; the intent's action
            // keeps them apart.
            getPendingIntent(0, getPendingIntentUpdateCurrentFlags())
        }
    }
}
