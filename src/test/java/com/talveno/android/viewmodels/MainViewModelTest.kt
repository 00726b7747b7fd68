/*
 * Builds the real user repository and MainViewModel on a local ApiServer, an in-memory Room
 * database and Hawk storage. A credentials manager hands out a freshly signed token for a random
 * new subject. The repository is filled first, as the main screen would find it. Then the view
 * model's two LiveData streams are observed while the main looper is idled in a loop until both
 * have emitted or 15 seconds pass. The test expects exactly one user action, OUTSTANDING_CONSENTS,
 * and exactly one bottom-bar value, false.
 */
package com.talveno.android.viewmodels

import android.os.Looper
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.auth0.android.authentication.storage.CredentialsManagerException
import com.auth0.android.callback.Callback
import com.auth0.android.result.Credentials
import com.google.gson.JsonObject
import com.orhanobut.hawk.Hawk
import com.talveno.android.dagger.NetworkModule
import com.talveno.android.data.LocalDataManagerHawkImpl
import com.talveno.android.data.PerxCredentialsManager
import com.talveno.android.data.SystemResourceProviderImpl
import com.talveno.android.data.db.PerxDataBase
import com.talveno.android.data.repositories.PhotoRepository
import com.talveno.android.data.repositories.impl.UserRepositoryImpl
import com.talveno.android.data.services.PhotoService
import com.talveno.android.data.services.UserService
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.api.ApiServer
import server.api.Tokens
import java.util.UUID
import kotlinx.coroutines.runBlocking

/** Main screen start: the user action MainActivity acts on first, for a member who has not accepted the terms yet. */
@RunWith(RobolectricTestRunner::class)
class MainViewModelTest {

    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()

    /**
     * Saving, clearing and callback fetching do nothing here; hasValidCredentials is always true,
     * and the access token is the one signed when the object is made.
     */
    private class NewUser : PerxCredentialsManager {
        // The subject is random and exp is an hour past now in epoch seconds, as JWT expects, so
        // each NewUser is a member id no other test used.
        private val token = Tokens.sign(JsonObject().apply {
            addProperty("sub", "auth0|" + UUID.randomUUID()); addProperty("exp", System.currentTimeMillis() / 1000 + 3600)
        })
        override fun saveCredentials(credentials: Credentials) {}
        override fun clearCredentials() {}
        override fun hasValidCredentials() = true
        override fun getCredentials(callback: Callback<Credentials, CredentialsManagerException>) {}
        override fun canUseFingerprint() = false
        override suspend fun getAccesTokenSynchronously() = token
    }

    @Test
    fun outstandingConsentsComeFirstAndTheBottomBarWaitsForTheTutorial() {
        // Hawk is initialised before LocalDataManagerHawkImpl and the repository read or write
        // through it.
        Hawk.init(context).build()
        // A fixed ANDROID_ID gives any code that reads it a known value.
        android.provider.Settings.Secure.putString(context.contentResolver, android.provider.Settings.Secure.ANDROID_ID, "device-1")
        // allowMainThreadQueries lets the repository calls made from the test thread inside
        // runBlocking use Room.
        val db = Room.inMemoryDatabaseBuilder(context, PerxDataBase::class.java).allowMainThreadQueries().build()
        val api = ApiServer()
        api.start(8089)
        // The finally block stops the server and closes the database even when an assertion fails.
        try {
            val local = LocalDataManagerHawkImpl(context)
            val credentials = NewUser()
            val retrofit = NetworkModule().provideRetrofitInterface(local, credentials, SystemResourceProviderImpl(context))
            val users = UserRepositoryImpl(retrofit.create(UserService::class.java), local, db, credentials)
            // the shared repository is already filled when the main screen opens: the splash loads the user, Today's tally the stats
            runBlocking { users.getUserWithBehaviours(true); users.getUserGlobalStatistics(true) }
            val viewModel = MainViewModel(users, PhotoRepository(retrofit.create(PhotoService::class.java)), local)
            val actions = ArrayList<UserAction>()
            val bottomBar = ArrayList<Boolean>()
            viewModel.getUserAction().observeForever { actions.add(it.first) }
            viewModel.shouldShowBottomBar().observeForever { bottomBar.add(it) }
            // The loop ends once both lists hold a value or after 15 seconds; on timeout the
            // asserts below fail on an empty list.
            val end = System.currentTimeMillis() + 15_000
            while ((actions.isEmpty() || bottomBar.isEmpty()) && System.currentTimeMillis() < end) {
                // idle runs the main looper's queued work so posted LiveData values reach the
                // observers; the short sleep gives background work time to post.
                shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20)
            }
            // Comparing whole lists also fails if a second action arrived before the loop ended.
            assertEquals(listOf(UserAction.OUTSTANDING_CONSENTS), actions)
            assertEquals(listOf(false), bottomBar)
        } finally {
            api.stop(); db.close()
        }
    }
}
