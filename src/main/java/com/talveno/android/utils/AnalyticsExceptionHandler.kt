package com.talveno.android.utils

import java.util.Date

/** Passes all unhandled exceptions to the analytics client, before passing them
 * to the default handler provided
 */
class AnalyticsExceptionHandler(
    val defaultExceptionHandler: Thread.UncaughtExceptionHandler?,
): Thread.UncaughtExceptionHandler {
    override fun uncaughtException(thread: Thread, exception: Throwable?) {
        // A null exception or a null message is recorded as an empty string.
        val map = hashMapOf(
            Pair(AnalyticsProperty.CRASH_CUSTOM_DATA, exception?.message ?: "" ),
            Pair(AnalyticsProperty.CRASH_TIME, Date().time)
        )
        // Tracked first because the default handler usually ends the process. If trackEvent
        // throws, the default handler is never reached.
        AnalyticsHelper.trackEvent(AnalyticsEvents.APP_CRASH, map)
        defaultExceptionHandler?.uncaughtException(thread, exception)
    }
}
