/*
 * Supplies one shared cached thread pool as the background Executor; open so a subclass can swap
 * it.
 */
package com.talveno.android.dagger

import dagger.Module
import dagger.Provides

import java.util.concurrent.Executor
import java.util.concurrent.Executors

import javax.inject.Singleton

@Module
@Suppress("unused")
open class ExecutorModule {
    @Provides
    @Singleton
    open fun provideBackgroundExecutor(): Executor = Executors.newCachedThreadPool()
}
