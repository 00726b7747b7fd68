/*
 * Sends password reset requests through UserRepositoryImpl.forgotPassword to an ApiServer started
 * on this machine, with a Room database held in memory and Hawk initialised before anything reads
 * it. The repository gets a Retrofit client built by NetworkModule and the SignedOut credential
 * store, so the request carries no valid login. The first call uses a real address and then checks
 * what the server recorded in supportRequests. The second call uses a blank address and expects
 * the repository itself to refuse it. The finally block stops the server and closes the database
 * even when an assertion fails, so the port is free for the next test.
 */
package com.talveno.android.feature.preauth.login

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.orhanobut.hawk.Hawk
import com.talveno.android.dagger.NetworkModule
import com.talveno.android.data.LocalDataManagerHawkImpl
import com.talveno.android.data.PerxCredentialsManager
import com.talveno.android.data.SystemResourceProviderImpl
import com.talveno.android.data.db.PerxDataBase
import com.talveno.android.data.models.ResponseStatus
import com.talveno.android.data.repositories.impl.UserRepositoryImpl
import com.talveno.android.data.services.UserService
import com.auth0.android.authentication.storage.CredentialsManagerException
import com.auth0.android.callback.Callback
import com.auth0.android.result.Credentials
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.api.ApiServer

/** Job "forgot password" (signed out): the account look-up goes to the support endpoint of both regions. */
@RunWith(RobolectricTestRunner::class)
class ForgotPasswordTest {

    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()

    /**
     * Credential store that reports no valid login and returns an empty access token. Saving and
     * clearing do nothing, and getCredentials never calls its callback.
     */
    private class SignedOut : PerxCredentialsManager {
        override fun saveCredentials(credentials: Credentials) {}
        override fun clearCredentials() {}
        override fun hasValidCredentials() = false
        override fun getCredentials(callback: Callback<Credentials, CredentialsManagerException>) {}
        override fun canUseFingerprint() = false
        override suspend fun getAccesTokenSynchronously() = ""
    }

    @Test
    fun aResetRequestReachesBothRegionsAndABlankEmailIsRefused() = runBlocking {
        Hawk.init(context).build()
        // Sets ANDROID_ID to a known value before the network client is built, so anything that
        // reads it during the test sees the same string.
        android.provider.Settings.Secure.putString(context.contentResolver, android.provider.Settings.Secure.ANDROID_ID, "device-1")
        val db = Room.inMemoryDatabaseBuilder(context, PerxDataBase::class.java).allowMainThreadQueries().build()
        val api = ApiServer()
        // The server must be listening before the repository sends its first request; everything
        // after this line runs inside try so that stop is always reached.
        api.start(8089)
        try {
            val local = LocalDataManagerHawkImpl(context)
            val retrofit = NetworkModule().provideRetrofitInterface(local, SignedOut(), SystemResourceProviderImpl(context))
            val repository = UserRepositoryImpl(retrofit.create(UserService::class.java), local, db, SignedOut())

            assertEquals(ResponseStatus.SUCCESS, repository.forgotPassword("maya.hart@example.com").responseStatus)
            // AU and US both sit on this machine's API, so the look-up arrives twice
            assertEquals(listOf("accountLookup", "accountLookup"), api.supportRequests.map { it["type"].asString })
            // Only the first recorded request is checked for the email. Both entries must carry
            // type accountLookup for the assertion above to pass.
            assertEquals("maya.hart@example.com", api.supportRequests.first()["email"].asString)

            // A string holding one space counts as blank. The call returns ERROR with a message of
            // its own, and the test checks only that result, not what reached the server.
            val refused = repository.forgotPassword(" ")
            assertEquals(ResponseStatus.ERROR, refused.responseStatus)
            assertEquals("Please enter your email address.", refused.message)
        } finally {
            api.stop(); db.close()
        }
    }
}
