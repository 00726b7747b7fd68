/*
 * Keeps Auth0 credentials in two stores, favouring SecureCredentialsManager and falling back to
 * the plain CredentialsManager. Saves try the secure store first, and reads take from whichever
 * store holds valid credentials. Clearing empties both stores. The suspend token call wraps the
 * callback-based read so coroutine code can await it.
 */
package com.talveno.android.data

import android.content.Context
import com.auth0.android.authentication.storage.CredentialsManager
import com.auth0.android.authentication.storage.CredentialsManagerException
import com.auth0.android.authentication.storage.SecureCredentialsManager
import com.auth0.android.callback.Callback
import com.auth0.android.result.Credentials
import com.talveno.android.utils.SecurityHelper
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

class PerxCredentialsManagerImpl(
    val secureCredentialsManager: SecureCredentialsManager,
    val credentialsManager: CredentialsManager,
    val mContext: Context) : PerxCredentialsManager {

    /**
     * Both stores are cleared because a save may have landed in either one.
     */
    override fun clearCredentials() {
        secureCredentialsManager.clearCredentials()
        credentialsManager.clearCredentials()
    }

    override fun getCredentials(callback: Callback<Credentials, CredentialsManagerException>) {
        // The secure store wins when both hold valid credentials, matching the order
        // saveCredentials uses.
        if (secureCredentialsManager.hasValidCredentials()) {
            secureCredentialsManager.getCredentials(callback)
        } else {
            credentialsManager.getCredentials(callback)
        }
    }

    override fun hasValidCredentials(): Boolean {
        return secureCredentialsManager.hasValidCredentials() || credentialsManager.hasValidCredentials()
    }

    override fun saveCredentials(credentials: Credentials) {
        // Any exception from the secure store, not only an encryption error, sends the credentials
        // to the plain store instead.
        try {
            secureCredentialsManager.saveCredentials(credentials)
        }
        catch (e : Exception) {
            credentialsManager.saveCredentials(credentials)
        }

    }

    override fun canUseFingerprint(): Boolean {
        // Requires the credentials to be in the secure store and SecurityHelper to report the
        // screen as locked.
        return secureCredentialsManager.hasValidCredentials() && SecurityHelper.isDeviceScreenLocked(mContext)
    }

    override suspend fun getAccesTokenSynchronously(): String{
        // The coroutine resumes once, with either the credentials or the
        // CredentialsManagerException, and that exception is rethrown to the caller.
        val credentials = suspendCoroutine<Credentials> {
            getCredentials(object : Callback<Credentials, CredentialsManagerException> {
                override fun onSuccess(result: Credentials) {
                    it.resume(result)
                }

                override fun onFailure(error: CredentialsManagerException) {
                    it.resumeWithException(error)
                }
            })
        }
        return credentials.accessToken
    }
}
