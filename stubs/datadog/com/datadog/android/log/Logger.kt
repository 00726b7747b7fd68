// Stand-in for the Datadog logs SDK (com.datadog.android.log, not served; the service cannot be
// reached here): a logger that writes to android.util.Log under its logger name.
package com.datadog.android.log

import android.util.Log

class Logger private constructor(val loggerName: String) {

    /** Writes message (and the throwable's stack trace) at the android.util.Log priority. */
    fun log(priority: Int, message: String, throwable: Throwable? = null) {
        val text = if (throwable == null) message else message + "\n" + Log.getStackTraceString(throwable)
        Log.println(priority, loggerName, text)
    }

    class Builder {
        private var loggerName: String = "Datadog"

        fun setLoggerName(name: String): Builder = apply { loggerName = name }

        fun build(): Logger = Logger(loggerName)
    }
}
