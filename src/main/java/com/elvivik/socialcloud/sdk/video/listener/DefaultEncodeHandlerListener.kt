/*
 * Encoder listener that only writes to the log: a weak network at warning level, a resumed one at
 * info level, and encoding argument failures at error level with the exception.
 */
package com.elvivik.socialcloud.sdk.video.listener

import net.ossrs.yasea.SrsEncodeHandler
import timber.log.Timber

/**
 * Logs the encoder's events.
 */
internal class DefaultEncodeHandlerListener : SrsEncodeHandler.SrsEncodeListener {

    override fun onNetworkWeak() {
        Timber.w("broadcast network is weak")
    }

    override fun onNetworkResume() {
        Timber.i("broadcast network resumed")
    }

    override fun onEncodeIllegalArgumentException(e: IllegalArgumentException) {
        Timber.e(e, "broadcast encoding failed")
    }
}
