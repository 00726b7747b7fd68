package com.talveno.android.feature

import android.content.Context
import android.os.Looper
import androidx.lifecycle.LiveData
import com.auth0.android.authentication.storage.CredentialsManagerException
import com.auth0.android.callback.Callback
import com.auth0.android.result.Credentials
import com.google.gson.JsonParser
import com.orhanobut.hawk.Hawk
import com.talveno.android.dagger.NetworkModule
import com.talveno.android.data.LocalDataManagerHawkImpl
import com.talveno.android.data.PerxCredentialsManager
import com.talveno.android.data.SystemResourceProviderImpl
import org.robolectric.Shadows.shadowOf
import retrofit2.Retrofit
import server.api.ApiServer
import server.api.AuthServer
import java.io.File
import java.net.BindException
import java.time.Duration

/** Test side: the API stand-in on the app's port 8089, the seeded account signed in, and the app's own Retrofit over it. */
object HubTestApi {
    private val seed = File("stubs/server-api/account.json")

    /** Starts a fresh API server; waits while another test run holds the port. */
    fun start(): ApiServer {
        repeat(120) {
            val api = ApiServer(seed)
            try { api.start(8089); return api } catch (e: BindException) { Thread.sleep(500) }
        }
        error("port 8089 stays busy")
    }

    /** A null token: signed out (the app then answers 401 itself without reaching the server). */
    class SignedIn(private val token: String?) : PerxCredentialsManager {
        override fun saveCredentials(credentials: Credentials) {}
        override fun clearCredentials() {}
        override fun hasValidCredentials() = true
        override fun getCredentials(callback: Callback<Credentials, CredentialsManagerException>) {}
        override fun canUseFingerprint() = false
        override suspend fun getAccesTokenSynchronously() = token ?: error("signed out")
    }

    fun signedIn(): SignedIn {
        val email = JsonParser.parseString(seed.readText()).asJsonObject["login"].asJsonObject["email"].asString
        return SignedIn(JsonParser.parseString(AuthServer(seed).credentialsFor(email)).asJsonObject["access_token"].asString)
    }

    fun retrofit(context: Context, credentials: PerxCredentialsManager): Retrofit {
        Hawk.init(context).build()
        android.provider.Settings.Secure.putString(context.contentResolver, android.provider.Settings.Secure.ANDROID_ID, "device-1")
        return NetworkModule().provideRetrofitInterface(LocalDataManagerHawkImpl(context), credentials, SystemResourceProviderImpl(context))
    }

    /** Observes and runs the main looper (coroutines, delays) until a value passes the check. */
    fun <T> LiveData<T>.await(check: (T) -> Boolean): T {
        var latest: T? = null
        observeForever { latest = it }
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            latest?.let { if (check(it)) return it }
            Thread.sleep(20)
        }
        throw AssertionError("value never matched: $latest")
    }
}
