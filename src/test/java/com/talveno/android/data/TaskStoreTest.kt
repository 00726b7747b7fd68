/*
 * Exercises the task DAO on an in-memory Room database, and the TaskRepository against a
 * MockWebServer bound to the port the app's API setting uses. The first test inserts three tasks
 * and checks the date, type, range and unsynced queries against them. The second queues one canned
 * response and calls getTasks. It then checks the returned data, the recorded request path, the
 * bearer header from a stub credentials manager, and that the task was written to the same
 * database. Each test instance builds its own database, which is closed after the test.
 */
package com.talveno.android.data

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.auth0.android.authentication.storage.CredentialsManagerException
import com.auth0.android.callback.Callback
import com.auth0.android.result.Credentials
import com.talveno.android.dagger.NetworkModule
import com.talveno.android.data.db.PerxDataBase
import com.talveno.android.data.models.TaskModel
import com.talveno.android.data.models.TaskStatus
import com.talveno.android.data.models.TaskType
import com.talveno.android.data.repositories.TaskRepository
import com.talveno.android.data.services.TaskService
import com.orhanobut.hawk.Hawk
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetAddress

/** Today's tasks: the local task table (Room) and the task repository over the API on this machine. */
@RunWith(RobolectricTestRunner::class)
class TaskStoreTest {

    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()
    /**
     * Main-thread queries are allowed because runBlocking runs DAO calls on the test thread.
     * In-memory means each instance starts empty.
     */
    private val db = Room.inMemoryDatabaseBuilder(context, PerxDataBase::class.java).allowMainThreadQueries().build()

    @After
    fun tearDown() = db.close()

    /**
     * Only id, date, type and sync flag vary; every other field is fixed so that queries differ by
     * those alone.
     */
    private fun task(id: String, date: String, type: TaskType, synced: Boolean) = TaskModel(
        taskId = id, dayOfWeek = "MONDAY", status = TaskStatus.AVAILABLE, type = type, time = "08:30", date = date,
        dates = null, userId = "me", resultId = null, token = null, taskActions = emptyList(),
        isSync = synced, taskOperations = emptyList()
    )

    @Test
    fun tasksAreFoundByDateTypeAndRangeAndUnsyncedOnesAreKept() = runBlocking {
        val dao = db.taskDao()
        dao.insertAll(listOf(
            task("a", "2026-12-14", TaskType.MEDICATION, synced = true),
            task("b", "2026-12-15", TaskType.MEDICATION, synced = false),
            task("c", "2026-12-15", TaskType.MISC, synced = true)
        ))
        // "a" lies on the other day, so only "b" and "c" match.
        assertEquals(setOf("b", "c"), dao.getTaskForDate("2026-12-15").map { it.taskId }.toSet())
        // "c" has the same date but type MISC, so the type list leaves only "b".
        assertEquals(listOf("b"), dao.getTaskForDateAndType("2026-12-15", listOf(TaskType.MEDICATION)).map { it.taskId })
        // Both ends of the range are included: the two days together give all three tasks.
        assertEquals(3, dao.getTaskForRange("2026-12-14", "2026-12-15").size)
        // Only "b" was inserted with isSync false.
        assertEquals(listOf("b"), dao.getUnsyncTasks().map { it.taskId })
    }

    /**
     * A stub that always reports a session and hands out a fixed token, so the Authorization
     * header can be asserted exactly.
     */
    private class SignedIn : PerxCredentialsManager {
        override fun saveCredentials(credentials: Credentials) {}
        override fun clearCredentials() {}
        override fun hasValidCredentials() = true
        override fun getCredentials(callback: Callback<Credentials, CredentialsManagerException>) {}
        override fun canUseFingerprint() = false
        override suspend fun getAccesTokenSynchronously() = "token-1"
    }

    @Test
    fun tasksOfADateComeFromTheApiAndAreStored() = runBlocking {
        // Hawk must be initialised before LocalDataManagerHawkImpl is used.
        Hawk.init(context).build()
        // a device has an id; the API's headers carry it
        android.provider.Settings.Secure.putString(context.contentResolver, android.provider.Settings.Secure.ANDROID_ID, "device-1")
        val server = MockWebServer()
        // the app's API setting (BuildConfig.API_BASE_URL) points at this machine's port 8089
        server.start(InetAddress.getByName("localhost"), 8089)
        try {
            // The body wraps the task list in a "data" field, the shape the repository parses.
            server.enqueue(MockResponse().setBody(
                """{"data":[{"taskId":"t1","dayOfWeek":"TUESDAY","status":"available","type":"medication","time":"08:30",
                   "date":"2026-12-15","userId":"me","taskActions":[],"taskOperations":[],"isSync":false}]}"""))
            val local = LocalDataManagerHawkImpl(context)
            // The app's own Retrofit setup, so the headers checked below are the ones the app
            // adds.
            val retrofit = NetworkModule().provideRetrofitInterface(local, SignedIn(), SystemResourceProviderImpl(context))
            // Dispatchers.Unconfined runs the repository's work in the calling coroutine, so
            // getTasks has finished, storage included, when it returns.
            val repository = TaskRepository(db.taskDao(), retrofit.create(TaskService::class.java), local,
                SystemResourceProviderImpl(context), Dispatchers.Unconfined)

            val response = repository.getTasks("2026-12-15")

            assertEquals(listOf("t1"), response.data!!.map { it.taskId })
            // takeRequest returns the first recorded request, here the only one.
            val request = server.takeRequest()
            assertEquals("/api/users/me/tasks?date=2026-12-15", request.path)
            assertEquals("Bearer token-1", request.getHeader("Authorization"))
            // The task read back from Room shows that the repository stored what the API returned.
            assertEquals(listOf("t1"), db.taskDao().getTaskForDate("2026-12-15").map { it.taskId })
        } finally {
            // Shutdown sits in finally, so the port is released even when an assertion fails.
            server.shutdown()
        }
    }
}
