package com.syvavia.ekosdk.internal.util

import io.reactivex.functions.Consumer
import timber.log.Timber

/**
 * Shared Rx helpers.
 */
object RxEko {

    /**
     * Logs an error that reached no subscriber.
     */
    @JvmField
    val LOG_ERROR_CONSUMER: Consumer<Throwable> = Consumer { Timber.tag("RxEko").e(it) }
}
