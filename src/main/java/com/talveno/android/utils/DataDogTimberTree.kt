/*
 * Timber tree that forwards every non-verbose message and throwable to a Datadog logger, but only
 * while logUntilDate lies in the future; a null cutoff turns forwarding off.
 */
package com.talveno.android.utils

import android.util.Log
import com.datadog.android.log.Logger
import org.threeten.bp.LocalDateTime
import timber.log.Timber

class DataDogTimberTree(private val dataDogLogger: Logger, untilDate: LocalDateTime? = null) : Timber.Tree() {

    /**
     * The cutoff lives in the companion, so each new tree overwrites it for all instances, even
     * with null.
     */
    companion object {
        var logUntilDate: LocalDateTime? = null
    }

    init {
        logUntilDate = untilDate
    }

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        if (priority == Log.VERBOSE) {
            return
        }
        if (logUntilDate?.isAfter(LocalDateTime.now()) == true) {
            dataDogLogger.log(priority, message, t)
        }
    }
}
