/*
 * Completes a task from a notification quick-report action. It cancels the notification whose id
 * is in the intent and sets the "shouldUpdateCards" flag. It then decodes the task from JSON and
 * sends a completion for each of the task's actions, reported as LOCK_SCREEN. A foreground
 * notification is shown while that request runs, and the service stops itself when completeTask
 * returns. An analytics event with the notification id is tracked on every start.
 */
package com.talveno.android.feature.services

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.core.app.NotificationCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.LifecycleService
import androidx.lifecycle.lifecycleScope
import com.google.gson.Gson
import com.talveno.android.TalveNoApplication
import com.talveno.android.R
import com.talveno.android.data.LocalDataManager
import com.talveno.android.data.models.MappableOperation
import com.talveno.android.data.models.OperationType
import com.talveno.android.data.models.ReportType
import com.talveno.android.data.models.TaskActionModel
import com.talveno.android.data.models.TaskModel
import com.talveno.android.data.models.TaskToken
import com.talveno.android.data.models.TaskType
import com.talveno.android.data.repositories.TaskRepository
import com.talveno.android.data.repositories.UserRepository
import com.talveno.android.utils.AnalyticsEvents
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.AnalyticsProperty
import com.talveno.android.utils.NotificationUtils
import java.util.TimeZone
import javax.inject.Inject
import kotlinx.coroutines.launch
import timber.log.Timber

class SelfReportMedicationService : LifecycleService() {

    @Inject
    lateinit var taskRepository: TaskRepository

    @Inject
    lateinit var localDataManager: LocalDataManager

    @Inject
    lateinit var userRepository: UserRepository

    override fun onCreate() {
        super.onCreate()
        (application as TalveNoApplication).appComponent.inject(this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Timber.d("ON NOTIFACTION SELF REPORT. NOTI ID: ${intent?.getIntExtra("notificationId", 0)}")
        // getIntExtra falls back to 0, so notificationId is null only when the intent itself is
        // null. A missing extra still leads to cancel(0).
        val notificationId = intent?.getIntExtra("notificationId", 0)
        notificationId?.let {
            val notificationManager =
                applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.cancel(it)
        }

        // The flag is written on every start, whether or not a task came with the intent.
        localDataManager.saveObject("shouldUpdateCards", true)

        intent?.getStringExtra("taskModel")?.let {
            // Gson decodes the extra into a TaskModel; malformed JSON makes fromJson throw
            // JsonSyntaxException.
            val task = Gson().fromJson(it, TaskModel::class.java)
            // TimeZone.getDefault().id is a region id such as "Australia/Sydney", recorded as the
            // completion time zone.
            val zoneId = TimeZone.getDefault().id
            // A single token is shared by every operation: no photo and no answer set, reported
            // from the lock screen, online and complete.
            val taskToken = TaskToken(photoId = null, answerSetId = null, reportType = ReportType.LOCK_SCREEN, completedAtTimeZone = zoneId, online = true, complete = true)
            // Going foreground before launching the coroutine keeps the notification visible for
            // the whole time completeTask runs.
            runAsForegroundService(task?.type)
            lifecycleScope.launch {
                task.let {
                    // Each task action becomes one MODIFY operation keyed by its taskActionId,
                    // with "" when the id is null. A task with two actions therefore yields two
                    // operations that carry the same token.
                    val operations = it.taskActions.map {
                        MappableOperation(OperationType.MODIFY, it.taskActionId ?: "", TaskActionModel(taskActionId = null, action = null, token = taskToken, taskId = null))
                    }
                    taskRepository.completeTask(it.taskId, operations, true)
                    // The service stops only after completeTask returns. Without a taskModel
                    // extra, the service stops right away.
                    onTaskCompleted()
                }
            }
        } ?: stopSelf(startId)
        // This event fires on every start; the property is -1 when the intent was null.
        AnalyticsHelper.trackEvent(AnalyticsEvents.NOTIFICAITON_QUICK_REPORT, hashMapOf(
            AnalyticsProperty.NOTIFICATION_ID to (notificationId ?: -1)
        ))
        // The start mode is whatever LifecycleService returns by default.
        return super.onStartCommand(intent, flags, startId)
    }

    private fun onTaskCompleted() {
        // stopSelf() without a start id stops the service even if later starts are pending.
        // Destroying the service cancels lifecycleScope along with any coroutine still running in
        // it.
        stopSelf()
    }

    private fun runAsForegroundService(taskType: TaskType?) {
        val channel = NotificationUtils.getForegroundNotificationChannel(applicationContext)
        val bmpicon: Bitmap = BitmapFactory.decodeResource(
            resources,
            R.mipmap.ic_launcher
        )
        val notification = NotificationCompat.Builder(this, channel)
            .setSmallIcon((taskType ?: TaskType.MEDICATION).notificationIcon)
            .setOngoing(true)
            .setLargeIcon(bmpicon)
            .setColor(
                ResourcesCompat.getColor(
                    resources,
                    R.color.colorPrimary,
                    null
                )
            )
            .setContentTitle(getString(R.string.perx_health))
            .setContentText(getString(R.string.completing_task))
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_MIN)
            .setCategory(NotificationCompat.CATEGORY_SERVICE)
            .build()

        // Notification id 1 is also the id WidgetUpdateService uses for its foreground
        // notification.
        startForeground(1, notification)
    }

}
