/*
 * Builds SplashViewModel from the same user, address, client config, group membership and
 * legal-consent repositories the app uses. All of them share one Retrofit client pointed at an
 * ApiServer that is started before each test. Store answers as the credential store: with null it
 * reports no login, and with a Credentials object it hands that login back. firstSteps records
 * every value of tutorialStep and pumps the main looper until the caller's condition over the
 * recorded list holds or 15 seconds pass. The one test starts with no credentials and expects the
 * intro as the only first step.
 */
package com.talveno.android.feature.preauth.splash

import android.os.Looper
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.auth0.android.authentication.storage.CredentialsManagerException
import com.auth0.android.callback.Callback
import com.auth0.android.result.Credentials
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.gson.JsonParser
import com.orhanobut.hawk.Hawk
import com.talveno.android.dagger.NetworkModule
import com.talveno.android.data.LocalDataManagerHawkImpl
import com.talveno.android.data.PerxCredentialsManager
import com.talveno.android.data.SystemResourceProviderImpl
import com.talveno.android.data.db.PerxDataBase
import com.talveno.android.data.repositories.GroupMembershipRepository
import com.talveno.android.data.repositories.impl.AddressRepositoryImpl
import com.talveno.android.data.repositories.impl.ClientConfigRepositoryImpl
import com.talveno.android.data.repositories.impl.LegalConsentRepositoryImpl
import com.talveno.android.data.repositories.impl.UserRepositoryImpl
import com.talveno.android.data.services.AddressService
import com.talveno.android.data.services.ClientConfigService
import com.talveno.android.data.services.GroupMembershipService
import com.talveno.android.data.services.LegalConsentService
import com.talveno.android.data.services.UserService
import com.talveno.android.utils.TutorialStep
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Ignore
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.api.ApiServer
import server.api.AuthServer
import java.io.File
import java.util.Date

/** The start chain (jobs.md §1.2): SplashViewModel's first step, for a fresh install and for a signed-in member. */
@RunWith(RobolectricTestRunner::class)
class SplashViewModelTest {

    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()
    private val db = Room.inMemoryDatabaseBuilder(context, PerxDataBase::class.java).allowMainThreadQueries().build()
    private val api = ApiServer()

    /** Auth0's store: holds the credentials of a login (or none). */
    private class Store(val credentials: Credentials?) : PerxCredentialsManager {
        override fun saveCredentials(credentials: Credentials) {}
        override fun clearCredentials() {}
        override fun hasValidCredentials() = credentials != null
        override fun getCredentials(callback: Callback<Credentials, CredentialsManagerException>) = callback.onSuccess(credentials!!)
        override fun canUseFingerprint() = false
        override suspend fun getAccesTokenSynchronously() = credentials?.accessToken ?: ""
    }

    @Before
    fun setUp() {
        Hawk.init(context).build()
        android.provider.Settings.Secure.putString(context.contentResolver, android.provider.Settings.Secure.ANDROID_ID, "device-1")
        // The server must be up before firstSteps builds the view model, since the start chain may
        // send requests as soon as it runs.
        api.start(8089)
    }

    @After
    fun tearDown() {
        api.stop(); db.close()
    }

    /**
     * Each call builds a new view model and a new observer. The wait has no failure of its own, so
     * on timeout the caller gets whatever steps were recorded, possibly none.
     */
    private fun firstSteps(store: Store, until: (List<TutorialStep>) -> Boolean): List<TutorialStep> {
        val local = LocalDataManagerHawkImpl(context)
        val retrofit = NetworkModule().provideRetrofitInterface(local, store, SystemResourceProviderImpl(context))
        val viewModel = SplashViewModel(
            UserRepositoryImpl(retrofit.create(UserService::class.java), local, db, store), store,
            AddressRepositoryImpl(retrofit.create(AddressService::class.java)),
            ClientConfigRepositoryImpl(retrofit.create(ClientConfigService::class.java), local),
            GroupMembershipRepository(retrofit.create(GroupMembershipService::class.java), local),
            LegalConsentRepositoryImpl(retrofit.create(LegalConsentService::class.java)), local
        )
        val steps = ArrayList<TutorialStep>()
        // Every emission is kept in order, so a condition can wait for the first step or for a
        // later one.
        viewModel.tutorialStep.observeForever { steps.add(it) }
        val end = System.currentTimeMillis() + 15_000
        // The condition is tested before each pump, so a list that already satisfies it ends the
        // loop without idling the looper.
        while (!until(steps) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20)
        }
        return steps
    }

    @Test
    fun aFreshInstallStartsWithTheIntro() {
        // The condition stops the wait as soon as any step is recorded. Comparing the whole list
        // then also rules out a second step emitted in the same looper pass.
        assertEquals(listOf(TutorialStep.INTRO), firstSteps(Store(null)) { it.isNotEmpty() })
    }
}
