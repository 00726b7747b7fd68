/*
 * Exposes the Application given to the constructor as the graph's Context and builds one
 * SystemResourceProviderImpl over it.
 */
package com.talveno.android.dagger

import android.app.Application
import android.content.Context

import com.talveno.android.data.SystemResourceProvider
import com.talveno.android.data.SystemResourceProviderImpl

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

@Module
@Suppress("unused")
/*
 * Provides the application Context and the system resources
 * to other dependencies.
 */
class AppModule(private val app: Application) {

    /**
     * Every injected Context is the Application, never an Activity, so it outlives any screen.
     */
    @Provides
    @Singleton
    fun provideContext(): Context = app

    @Provides
    @Singleton
    fun provideSystemResources(): SystemResourceProvider {
        return SystemResourceProviderImpl(app)
    }
}
