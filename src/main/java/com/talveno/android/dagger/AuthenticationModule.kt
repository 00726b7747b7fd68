/*
 * Builds the Auth0 client, its authentication API client and two Auth0 credential managers eagerly
 * when the module is constructed with a Context. PerxCredentialsManagerImpl wraps both managers,
 * and the provider methods just return these prebuilt fields.
 */
package com.talveno.android.dagger

import android.content.Context

import com.auth0.android.Auth0
import com.auth0.android.authentication.AuthenticationAPIClient
import com.auth0.android.authentication.storage.CredentialsManager
import com.auth0.android.authentication.storage.SecureCredentialsManager
import com.auth0.android.authentication.storage.SharedPreferencesStorage
import com.talveno.android.data.PerxCredentialsManager
import com.talveno.android.data.PerxCredentialsManagerImpl

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

@Module
class AuthenticationModule(val context : Context) {
    private val auth0 = Auth0(context)
    private val apiClient = AuthenticationAPIClient(auth0)
    /**
     * Both managers share one apiClient, but each gets its own SharedPreferencesStorage built from
     * the same Context.
     */
    private val auth0SecureCredentialsManager = SecureCredentialsManager(context,apiClient,SharedPreferencesStorage(context))
    private val auth0CredentialsManager = CredentialsManager(apiClient, SharedPreferencesStorage(context))
    private val perxCredentialsManager : PerxCredentialsManager = PerxCredentialsManagerImpl(auth0SecureCredentialsManager,auth0CredentialsManager,context)

    /**
     * Fields are created in the constructor, so these providers return the same instances whether
     * or not Dagger caches them.
     */
    @Singleton
    @Provides
    fun provideAuth0(): Auth0 {
        return auth0
    }

    @Singleton
    @Provides
    fun provideCredentialsManager(): PerxCredentialsManager {
        return perxCredentialsManager
    }

    @Singleton
    @Provides
    fun provideAPIClient(): AuthenticationAPIClient {
        return apiClient
    }
}
