/*
 * Holds the application context given to init, or the passed context when that has none; get fails
 * until init has run.
 */
package com.syvavia.ekosdk.internal.util

import android.content.Context

/**
 * The application context the SDK was started with.
 */
object AppContext {

    @Volatile
    private var context: Context? = null

    @JvmStatic
    fun init(context: Context) {
        this.context = context.applicationContext ?: context
    }

    @JvmStatic
    fun get(): Context {
        return checkNotNull(context) { "AppContext.init has not been called" }
    }
}
