/*
 * Tests task completion through TaskViewModel and TaskRepository, backed by an in-memory Room task
 * table and a Retrofit client built by NetworkModule. repository() initialises Hawk, sets
 * ANDROID_ID and builds the client and repository for a given token. It also keeps the client in
 * retrofit for other services. signIn starts LocalServers and gets a token from its auth server,
 * so it has to run first in tests that need the server. Two tests complete or report tasks with
 * the server up and compare the response, the local row and the server's list. The last test never
 * starts the servers and shows how a plain completion and a forced completion differ when the
 * request fails.
 */
package com.talveno.android.feature.today

import android.os.Looper
import androidx.lifecycle.LiveData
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
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.ReportType
import com.talveno.android.data.models.TaskModel
import com.talveno.android.data.models.TaskStatus
import com.talveno.android.data.models.TaskType
import com.talveno.android.data.repositories.TaskRepository
import com.talveno.android.data.services.TaskService
import com.talveno.android.feature.today.tasks.TaskViewModel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.threeten.bp.LocalDate
import server.api.AuthServer
import server.api.LocalServers

/** Job 16: completing today's medication task through TaskViewModel → TaskRepository → PUT users/me/tasks/{id}. */
@RunWith(RobolectricTestRunner::class)
class TaskCompletionTest {

    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()
    private val db = Room.inMemoryDatabaseBuilder(context, PerxDataBase::class.java).allowMainThreadQueries().build()

    @After
    fun tearDown() {
        db.close()
        LocalServers.stop()
    }

    private class SignedIn(val token: String) : PerxCredentialsManager {
        override fun saveCredentials(credentials: Credentials) {}
        override fun clearCredentials() {}
        override fun hasValidCredentials() = true
        override fun getCredentials(callback: Callback<Credentials, CredentialsManagerException>) {}
        override fun canUseFingerprint() = false
        override suspend fun getAccesTokenSynchronously() = token
    }

    /**
     * Set by repository(). The as-needed test uses it to create ScheduleService, so it must not be
     * read before repository() has run.
     */
    private lateinit var retrofit: retrofit2.Retrofit

    /**
     * Every call initialises Hawk again and builds a new client, so each test gets local storage
     * and a token of its own.
     */
    private fun repository(token: String): TaskRepository {
        Hawk.init(context).build()
        android.provider.Settings.Secure.putString(context.contentResolver, android.provider.Settings.Secure.ANDROID_ID, "device-1")
        val local = LocalDataManagerHawkImpl(context)
        retrofit = NetworkModule().provideRetrofitInterface(local, SignedIn(token), SystemResourceProviderImpl(context))
        return TaskRepository(db.taskDao(), retrofit.create(TaskService::class.java), local, SystemResourceProviderImpl(context))
    }

    /**
     * Starts the local servers and returns the access_token of a seeded account. The servers stay
     * up until tearDown stops them.
     */
    private fun signIn(): String {
        LocalServers.start()
        val auth = LocalServers.auth as AuthServer
        return JsonParser.parseString(auth.credentialsFor("maya.hart@example.com")).asJsonObject["access_token"].asString
    }

    /**
     * Leaves the observer attached and pumps the main looper every 20 ms for up to 15 seconds. It
     * returns the first non-null value seen and fails with "no value" otherwise.
     */
    private fun <T> LiveData<T>.await(): T {
        var value: T? = null
        observeForever { value = it }
        val end = System.currentTimeMillis() + 15_000
        while (value == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20)
        }
        return value ?: error("no value")
    }

    @Test
    fun takingTodaysMedicationCompletesItOnTheServerAndLocally() = runBlocking {
        val repository = repository(signIn())
        val today = LocalDate.now().toString()
        // The expected id joins the schedule id and today's ISO date with an underscore, so the
        // test finds today's morning dose among the day's tasks.
        val task = repository.getTasks(today).data!!.first { it.taskId == "sch-metformin-am_$today" }

        // Every action id of the task is sent, and each action is expected to have one.
        val result: ApiResponse<TaskModel> = TaskViewModel(repository).completeTask(
            task.taskId, task.taskActions.map { it.taskActionId!! }, complete = true,
            reportType = ReportType.FULL, forceCompletion = false
        ).await()

        assertTrue(result.isSuccess)
        assertEquals(TaskStatus.COMPLETE, result.data!!.status)
        // The local row must be complete and marked synced, since the server accepted the change.
        val stored = db.taskDao().findById(task.taskId)!!
        assertEquals(TaskStatus.COMPLETE, stored.status)
        assertTrue(stored.isSync)
        // the server keeps the completion
        assertEquals(TaskStatus.COMPLETE, repository.getTasks(today).data!!.first { it.taskId == task.taskId }.status)
    }

    /** Job 17: reporting an as-needed dose creates a completed task (POST users/me/tasks), stored locally. */
    @Test
    fun reportingAnAsNeededDoseCreatesACompletedTask() {
        val repository = repository(signIn())
        // An as-needed schedule with one medication action, parsed with Gson from the same JSON
        // shape a server response would have.
        val schedule = com.google.gson.Gson().fromJson(
            """{"scheduleId":"sch-metformin-am","intervalUnit":"asNeeded","actions":[{"actionId":"act-metformin-am","code":"medication"}]}""",
            com.talveno.android.data.models.ScheduleModel::class.java)
        val schedules = com.talveno.android.data.repositories.ScheduleRepository(
            retrofit.create(com.talveno.android.data.services.ScheduleService::class.java), LocalDataManagerHawkImpl(context), db.taskDao())

        // reportDosage goes through both the schedule and task repositories, and the task it
        // returns is the one checked below.
        val created = com.talveno.android.feature.today.tasks.asneeded.AsNeededViewModel(schedules, repository).reportDosage(schedule).await()

        assertTrue(created.isSuccess)
        val task = created.data!!
        assertEquals(TaskStatus.COMPLETE, task.status)
        assertEquals(TaskType.MEDICATION, task.type)
        assertEquals(LocalDate.now().toString(), task.date)
        // Wrapped in runBlocking because, unlike the other tests, this test body is not run inside
        // one.
        assertEquals(TaskStatus.COMPLETE, runBlocking { db.taskDao().findById(task.taskId) }!!.status)
    }

    /**
     * A synced, available task on a set day with no actions; only the id and type vary.
     */
    private fun task(id: String, type: TaskType) = TaskModel(
        taskId = id, dayOfWeek = "TUESDAY", status = TaskStatus.AVAILABLE, type = type, time = "08:30", date = "2026-12-15",
        dates = null, userId = "me", resultId = null, token = null, taskActions = emptyList(),
        isSync = true, taskOperations = emptyList()
    )

    @Test
    fun withoutTheServerAForcedCompletionIsStoredUnsyncedAndAPlainOneFails() = runBlocking {
        // nothing listens on the API port: the server can't be reached
        val repository = repository("token-1")
        // Both tasks are seeded locally, since nothing can be fetched from the server in this
        // test.
        db.taskDao().insertAll(listOf(task("med", TaskType.MEDICATION), task("daily", TaskType.DAILY)))
        val vm = TaskViewModel(repository)

        // Without forceCompletion, the failed request returns a failure and leaves the row
        // AVAILABLE.
        val plain = vm.completeTask("med", listOf("med.0"), complete = true, reportType = ReportType.FULL, forceCompletion = false).await()
        assertFalse(plain.isSuccess)
        assertEquals(TaskStatus.AVAILABLE, db.taskDao().findById("med")!!.status)

        // With forceCompletion the change is stored even though the request failed: the row
        // becomes COMPLETE, stays unsynced and keeps the action path as a pending operation.
        val forced = vm.completeTask("med", listOf("med.0"), complete = true, reportType = ReportType.FULL, forceCompletion = true).await()
        assertTrue(forced.isSuccess)
        val stored = db.taskDao().findById("med")!!
        assertEquals(TaskStatus.COMPLETE, stored.status)
        assertFalse(stored.isSync)
        assertEquals(listOf("med.0"), stored.taskOperations!!.map { it.path })
        // every care task of the day is done, so the daily task is complete too (unsynced)
        assertEquals(TaskStatus.COMPLETE, db.taskDao().findById("daily")!!.status)
    }
}
