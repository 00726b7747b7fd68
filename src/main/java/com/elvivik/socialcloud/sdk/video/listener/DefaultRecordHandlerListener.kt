/*
 * Recorder listener that only writes to the log: start and finish at info level with the
 * recorder's message, and I/O failures at error level with the exception.
 */
package com.elvivik.socialcloud.sdk.video.listener

import net.ossrs.yasea.SrsRecordHandler
import timber.log.Timber
import java.io.IOException

/**
 * Logs the recorder's events.
 */
internal class DefaultRecordHandlerListener : SrsRecordHandler.SrsRecordListener {

    override fun onRecordStarted(msg: String) {
        Timber.i("broadcast recording started: %s", msg)
    }

    override fun onRecordFinished(msg: String) {
        Timber.i("broadcast recording finished: %s", msg)
    }

    override fun onRecordIOException(e: IOException) {
        Timber.e(e, "broadcast recording failed")
    }
}
