package com.talveno.android.dagger

import android.content.Context

import com.talveno.android.data.LocalDataManager
import com.talveno.android.data.LocalDataManagerHawkImpl

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

/**
 * Provides the key-value store (Hawk) used across the app. Needs a Context, so it is created by
 * hand and passed to the component builder.
 */
@Module
class LocalStoreModule(private val context: Context) {

    @Provides
    @Singleton
    fun provideLocalDataManager(): LocalDataManager = LocalDataManagerHawkImpl(context)
}
