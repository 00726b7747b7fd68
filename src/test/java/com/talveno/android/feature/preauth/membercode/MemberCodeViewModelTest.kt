/*
 * Runs MemberCodeViewModel end to end. Its group, user and legal-consent repositories share one
 * Retrofit client, built by NetworkModule with NewUser as the credential store, and they talk to
 * an ApiServer that is started before each test and stopped after it. The test observes
 * getNewAffiliate and memberCodeActionsCompleted and waits for the first load to finish. It then
 * joins once with a wrong code and once with a valid one. Results are posted back to the main
 * looper, so every wait goes through idleUntil, which pumps the Robolectric main looper until a
 * condition holds. The last checks read the server's stored groupMemberships and the value left in
 * Hawk.
 */
package com.talveno.android.feature.preauth.membercode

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
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.CodeEntryType
import com.talveno.android.data.models.Group
import com.talveno.android.data.repositories.GroupMembershipRepository
import com.talveno.android.data.repositories.impl.LegalConsentRepositoryImpl
import com.talveno.android.data.repositories.impl.UserRepositoryImpl
import com.talveno.android.data.services.GroupMembershipService
import com.talveno.android.data.services.LegalConsentService
import com.talveno.android.data.services.UserService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.api.ApiServer
import server.api.Tokens
import java.util.UUID

/** Job "enter member code": a fresh user joins the sponsor's group by code, through the API on this machine. */
@RunWith(RobolectricTestRunner::class)
class MemberCodeViewModelTest {

    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()
    /**
     * One in-memory database per test instance. Main-thread queries are allowed because the
     * Robolectric test runs on the main thread, and tearDown closes the database.
     */
    private val db = Room.inMemoryDatabaseBuilder(context, PerxDataBase::class.java).allowMainThreadQueries().build()
    private val api = ApiServer()

    /** Signed in as a brand-new account: the API makes it a user with no groups. */
    private class NewUser : PerxCredentialsManager {
        // Each instance signs a token with a random subject, so every run is a user the server has
        // not seen before. exp is one hour past now in seconds: for example, a clock at
        // 1,700,000,000 s gives 1,700,003,600.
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

    @Before
    fun setUp() {
        Hawk.init(context).build()
        android.provider.Settings.Secure.putString(context.contentResolver, android.provider.Settings.Secure.ANDROID_ID, "device-1")
        api.start(8089)
    }

    @After
    fun tearDown() {
        api.stop(); db.close()
    }

    /**
     * Pumps the main looper every 20 ms until done() is true or 10 seconds pass, then idles once
     * more so that callbacks posted during the last round also run. It never fails on timeout and
     * leaves that to the assertions after it.
     */
    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aWrongCodeIsRefusedAndTheRightOneJoinsTheGroupAndMarksItSeen() {
        val local = LocalDataManagerHawkImpl(context)
        val credentials = NewUser()
        val retrofit = NetworkModule().provideRetrofitInterface(local, credentials, SystemResourceProviderImpl(context))
        val viewModel = MemberCodeViewModel(
            GroupMembershipRepository(retrofit.create(GroupMembershipService::class.java), local),
            UserRepositoryImpl(retrofit.create(UserService::class.java), local, db, credentials),
            local,
            LegalConsentRepositoryImpl(retrofit.create(LegalConsentService::class.java))
        )
        val affiliate = ArrayList<ApiResponse<Group>>()
        var completed = 0
        viewModel.getNewAffiliate().observeForever { affiliate.add(it) }
        viewModel.memberCodeActionsCompleted.observeForever { completed++ }
        // Waits for the initial loading to settle so the joins below don't overlap with it.
        // isLoading must be exactly false, so a null value keeps the loop waiting.
        idleUntil { viewModel.isLoading.value == false }

        viewModel.joinGroup("NOPE99", CodeEntryType.MANUAL)
        idleUntil { affiliate.isNotEmpty() }
        // single() also checks that the wrong code produced exactly one emission on
        // getNewAffiliate.
        assertEquals(com.talveno.android.data.models.ResponseStatus.ERROR, affiliate.single().responseStatus)
        assertEquals("That member code is not valid. Please check it and try again.", affiliate.single().message)

        // a group with no premium behaviour skips the required steps: the membership is just marked seen
        viewModel.joinGroup("heart12", CodeEntryType.MANUAL)
        // completed counts every emission of memberCodeActionsCompleted, so the equality below
        // also shows that the event fired only once.
        idleUntil { completed > 0 }
        assertEquals(1, completed)
        // single with a predicate fails if the server holds zero memberships or several for this
        // code, so a duplicate join would also fail here.
        val membership = api.col("groupMemberships").values.single { it["codeId"].asString == "heart12" }
        assertEquals("7e2d5a90-4c61-4b8f-a3d7-58b0e1f9c246", membership["groupId"].asString)
        assertTrue(membership["seen"].asBoolean)
        // Joining leaves the group's welcome text in local storage under keyWelcomeMessage, which
        // is read back through the same LocalDataManagerHawkImpl the view model was given.
        assertEquals("Heart Strong helps you keep your blood pressure on track.", local.getObject("keyWelcomeMessage", String::class.java))
    }
}
