/*
 * Adds schedules through the schedule view models and checks, through the task repository, which
 * days get tasks; deleting a schedule must remove them. Before each test, the local servers start,
 * a token for the seeded account is fetched, and the app's Retrofit is built with a stub
 * credentials manager that returns that token. The schedule and task repositories share one
 * in-memory task DAO. A private LiveData await runs the main looper until a first non-null value
 * or a timeout. Servers and database are torn down after each test.
 */
package com.talveno.android.feature.health.schedule

import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.auth0.android.authentication.storage.CredentialsManagerException
import com.auth0.android.callback.Callback
import com.auth0.android.result.Credentials
import com.google.gson.JsonParser
import com.orhanobut.hawk.Hawk
import com.talveno.android.dagger.NetworkModule
import com.talveno.android.data.LocalDataManagerHawkImpl
import com.talveno.android.data.PerxCredentialsManager
import com.talveno.android.data.SystemResourceProviderImpl
import com.talveno.android.data.db.PerxDataBase
import com.talveno.android.data.models.DayOfWeek
import com.talveno.android.data.models.IntervalUnit
import com.talveno.android.data.models.TaskType
import com.talveno.android.data.repositories.ScheduleRepository
import com.talveno.android.data.repositories.TaskRepository
import com.talveno.android.data.services.ScheduleService
import com.talveno.android.data.services.TaskService
import com.talveno.android.feature.health.schedule.addtask.healthaction.HealthActionScheduleViewModel
import com.talveno.android.feature.health.schedule.addtask.medication.MedicationScheduleViewModel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime
import server.api.LocalServers

/** Health schedule (jobs 36, 37, 42): what is added makes tasks on the days it covers; deleting the schedule ends them. */
@RunWith(RobolectricTestRunner::class)
class ScheduleTest {

    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()
    private val db = Room.inMemoryDatabaseBuilder(context, PerxDataBase::class.java).allowMainThreadQueries().build()

    /**
     * A stub that always reports a session and returns the token fetched from the local sign-in
     * server.
     */
    private class SignedIn(val token: String) : PerxCredentialsManager {
        override fun saveCredentials(credentials: Credentials) {}
        override fun clearCredentials() {}
        override fun hasValidCredentials() = true
        override fun getCredentials(callback: Callback<Credentials, CredentialsManagerException>) {}
        override fun canUseFingerprint() = false
        override suspend fun getAccesTokenSynchronously() = token
    }

    private lateinit var schedules: ScheduleRepository
    private lateinit var tasks: TaskRepository

    /**
     * Hawk and the device id are set up before the network layer is built, and the servers are
     * started before a token is asked for.
     */
    @Before
    fun setUp() {
        Hawk.init(context).build()
        android.provider.Settings.Secure.putString(context.contentResolver, android.provider.Settings.Secure.ANDROID_ID, "device-1")
        LocalServers.start()
        // auth is only set once the servers have started, hence the !! after start().
        val token = JsonParser.parseString(LocalServers.auth!!.credentialsFor("maya.hart@example.com"))
            .asJsonObject["access_token"].asString
        val local = LocalDataManagerHawkImpl(context)
        val retrofit = NetworkModule().provideRetrofitInterface(local, SignedIn(token), SystemResourceProviderImpl(context))
        // Both repositories get the same task DAO, so tasks that one writes or removes are seen by
        // the other.
        schedules = ScheduleRepository(retrofit.create(ScheduleService::class.java), local, db.taskDao())
        tasks = TaskRepository(db.taskDao(), retrofit.create(TaskService::class.java), local, SystemResourceProviderImpl(context))
    }

    @After
    fun tearDown() {
        // Stops the servers and closes the database so the next test can start fresh.
        LocalServers.stop(); db.close()
    }

    /**
     * Waits up to 15 seconds for the first non-null value, idling the main looper between checks.
     * The observer is removed afterwards, so later calls do not keep observing. A LiveData that
     * emits null looks the same as one that never emits.
     */
    private fun <T> LiveData<T>.await(): T {
        var value: T? = null
        val observer = Observer<T> { value = it }
        observeForever(observer)
        val end = System.currentTimeMillis() + 15_000
        while (value == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10)
        }
        removeObserver(observer)
        return value ?: error("no value")
    }

    @Test
    fun aMedicationScheduleGivesTasksOnItsDaysUntilItIsDeleted() {
        // Starting tomorrow keeps today's tasks out of the check.
        val start = LocalDate.now().plusDays(1)

        // every second day from tomorrow, 08:00, one tablet
        val added = MedicationScheduleViewModel(schedules).addMedicationSchedule(
            "med-metformin-500", IntervalUnit.DAYS, 2, start.toString(), null, listOf(LocalTime.of(8, 0)), 1.0, "icon-tablet-white"
        ).await()
        // The message is shown if the assertion fails.
        assertTrue(added.message, added.isSuccess)
        // One time of day gives exactly one schedule.
        val scheduleId = added.data!!.single().scheduleId

        // Keeps only medication tasks linked to this schedule, so other seeded tasks on the same
        // day do not count.
        fun medicationTasksOn(date: LocalDate) = runBlocking { tasks.getTasks(date.toString()) }.data!!
            .filter { t -> t.type == TaskType.MEDICATION && t.actions.any { it.scheduleId == scheduleId } }
        // Every second day from start: start has the 08:00 task, start + 1 has none, and start + 2
        // has one.
        assertEquals(listOf("08:00"), medicationTasksOn(start).map { it.time })
        assertEquals(0, medicationTasksOn(start.plusDays(1)).size)
        assertEquals(1, medicationTasksOn(start.plusDays(2)).size)

        val viewModel = ScheduleViewModel(schedules, tasks)
        assertTrue(viewModel.getSchedule().await().data!!.any { it.scheduleId == scheduleId })
        // The delete result carries the text "Deleted".
        assertEquals("Deleted", viewModel.deleteSchedule(scheduleId).await().data)
        // Deleting the schedule also removes its tasks, so its first day no longer has one.
        assertEquals(0, medicationTasksOn(start).size)
        // shouldUpdate = true asks for a refresh, so the list must come back without the deleted
        // schedule.
        assertTrue(viewModel.getSchedule(shouldUpdate = true).await().data!!.none { it.scheduleId == scheduleId })
    }

    @Test
    fun aHealthActionOnChosenWeekdaysStartsOnTheNextOfEachDay() {
        // One schedule per chosen weekday, so two weekdays give two schedule ids.
        val added = HealthActionScheduleViewModel(schedules).scheduleHealthAction(
            "Walk", IntervalUnit.WEEKS, 1, listOf(DayOfWeek.MONDAY, DayOfWeek.THURSDAY), listOf(LocalTime.of(18, 0)), null
        ).await()
        assertTrue(added.message, added.isSuccess)
        val ids = added.data!!.map { it.scheduleId }.toSet()
        assertEquals(2, ids.size)

        val today = LocalDate.now()
        // Seven days from today contain each weekday exactly once. Only HEALTH tasks are
        // requested.
        val week = runBlocking { tasks.getTasks(null, today.toString(), today.plusDays(6).toString(), listOf(TaskType.HEALTH)) }.data!!
            .filter { t -> t.actions.any { it.scheduleId in ids } }
        assertEquals(setOf("MONDAY", "THURSDAY"), week.map { LocalDate.parse(it.date).dayOfWeek.name }.toSet())
        // One Monday and one Thursday in the span make exactly two tasks.
        assertEquals(2, week.size)
        assertTrue(week.all { it.time == "18:00" && it.type == TaskType.HEALTH })
    }
}
