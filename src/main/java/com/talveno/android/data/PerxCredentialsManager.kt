/*
 * Contract for storing, checking and reading login credentials, including a suspend call that
 * yields only the access token.
 */
package com.talveno.android.data

import com.auth0.android.authentication.storage.CredentialsManagerException
import com.auth0.android.callback.Callback
import com.auth0.android.result.Credentials

interface PerxCredentialsManager {
    fun saveCredentials(credentials: Credentials)
    fun clearCredentials()
    fun hasValidCredentials(): Boolean
    fun getCredentials(callback: Callback<Credentials, CredentialsManagerException>)
    fun canUseFingerprint(): Boolean

    suspend fun getAccesTokenSynchronously() : String
}
