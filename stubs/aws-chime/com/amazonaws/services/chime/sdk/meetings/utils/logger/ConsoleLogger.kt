// Stand-in for the Amazon Chime SDK for Android (not served; its media needs native code and a meeting service):
// a Logger writing to android.util.Log.
package com.amazonaws.services.chime.sdk.meetings.utils.logger

import android.util.Log

class ConsoleLogger : Logger {
    override fun info(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    override fun error(tag: String, msg: String) {
        Log.e(tag, msg)
    }
}
