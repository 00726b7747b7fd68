// Stand-in for LogRocket (com.logrocket.core, not served; the service cannot be reached here):
// keeps the identified user and writes tracked events to android.util.Log.
package com.logrocket.core

import android.util.Log

object SDK {
    private const val TAG = "LogRocket"

    @Volatile
    var userId: String? = null
        private set

    @JvmStatic
    fun track(event: CustomEventBuilder) {
        Log.d(TAG, "track ${event.eventName} ${event.properties} user=$userId")
    }

    @JvmStatic
    fun identify(userId: String) {
        this.userId = userId
    }
}
