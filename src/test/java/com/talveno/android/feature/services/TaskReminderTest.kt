/*
 * Checks two ways reminders get scheduled: NotificationSchedulerService building and arming
 * reminders from a list of tasks, and RebootReceiver arranging for the scheduler to start again
 * after boot. Both are observed through Robolectric's shadow AlarmManager, whose next scheduled
 * alarm exposes the trigger time and the PendingIntent behind it. Hawk must be initialised before
 * the service stores the reminder list that the first test reads back.
 */
package com.talveno.android.feature.services

import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import com.orhanobut.hawk.Hawk
import com.talveno.android.data.models.NotificationModel
import com.talveno.android.data.models.TaskModel
import com.talveno.android.data.models.TaskStatus
import com.talveno.android.data.models.TaskType
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.threeten.bp.LocalDate
import java.text.SimpleDateFormat
import java.util.Locale

/** Job 68: task reminders are armed as alarms, and a reboot restarts the scheduler. */
@RunWith(RobolectricTestRunner::class)
class TaskReminderTest {

    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * A getter, so each use reads the shadow of the current alarm service.
     */
    private val alarms get() = shadowOf(context.getSystemService(Context.ALARM_SERVICE) as AlarmManager)

    /**
     * Builds a synced, available medication task for a given id, time and date; every other field
     * is the same for each task.
     */
    private fun task(id: String, time: String, date: String) = TaskModel(
        taskId = id, dayOfWeek = "MONDAY", status = TaskStatus.AVAILABLE, type = TaskType.MEDICATION, time = time, date = date,
        dates = null, userId = "me", resultId = null, token = null, taskActions = emptyList(),
        isSync = true, taskOperations = emptyList()
    )

    @Test
    fun theEarliestReminderOfTheRangeIsArmedAndTheListKept() = runBlocking {
        Hawk.init(context).build()
        val service = Robolectric.buildService(NotificationSchedulerService::class.java).create().get()
        val tomorrow = LocalDate.now().plusDays(1).toString()
        // The evening task is listed first, so the result's order can only come from the times and
        // not from the input order.
        val tasks = listOf(task("pm", "19:30", tomorrow), task("am", "08:00", tomorrow))

        val notifications = service.prepareNotifications(tasks, tasks, null)
        service.scheduleNextNotification(notifications)

        // each medication task gives a reminder and a follow-up (default 30 min later)
        assertEquals(listOf("am", "am", "pm", "pm"), notifications.map { it.taskModel.taskId })
        // Both tasks fall on tomorrow, so the earliest alarm is 08:00 tomorrow. Parsing that in
        // the device time zone gives the millisecond value the alarm must carry.
        val amTime = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse("$tomorrow 08:00")!!.time
        val alarm = alarms.nextScheduledAlarm!!
        assertEquals(amTime, alarm.triggerAtTime)
        assertEquals(NotificationBroadcastReceiver::class.java.name, shadowOf(alarm.operation).savedIntent.component!!.className)
        // the list is read back (NotificationBroadcastReceiver, checkIfMissedANotification)
        assertEquals(4, Hawk.get<List<NotificationModel>>("notificationList").size)
    }

    @Test
    fun afterARebootTheSchedulerIsStartedByAnAlarmThirtySecondsLater() {
        val before = System.currentTimeMillis()
        // The time is read before onReceive, so the 30-second window below has a lower bound. The
        // receiver is called directly with the boot action.
        RebootReceiver().onReceive(context, Intent(Intent.ACTION_BOOT_COMPLETED))

        val alarm = alarms.nextScheduledAlarm!!
        // The trigger must be 30 seconds after some moment during onReceive. For example, with
        // before at 1,000 ms and the check at 1,050 ms, any value from 31,000 to 31,050 passes.
        assertTrue(alarm.triggerAtTime in before + 30_000..System.currentTimeMillis() + 30_000)
        val started = shadowOf(alarm.operation)
        assertTrue(started.isForegroundService)
        assertEquals(NotificationSchedulerService::class.java.name, started.savedIntent.component!!.className)
        // The service is asked to cover today through 14 days ahead. Both ends are passed as ISO
        // date strings in the intent extras.
        assertEquals(LocalDate.now().toString(), started.savedIntent.getStringExtra(ARG_FROM_DATE))
        assertEquals(LocalDate.now().plusDays(14).toString(), started.savedIntent.getStringExtra(ARG_TO_DATE))
    }
}
