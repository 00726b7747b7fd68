package com.syvavia.core.utils

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * > Rx2 will be obsoleted soon, please upgrade to Rx3 instead
 */

/**
 * For Rx3
 */
suspend fun io.reactivex.rxjava3.core.Completable.toSuspend(
    dispatcher: CoroutineDispatcher = Dispatchers.IO
) = withContext(dispatcher) { blockingAwait() }

/**
 * @deprecated For Rx2, will be obsoleted soon
 */
@Deprecated("Rx2 will be obsoleted soon, please upgrade to Rx3 instead")
suspend fun io.reactivex.Completable.toSuspend(
    dispatcher: CoroutineDispatcher = Dispatchers.IO
) = withContext(dispatcher) { blockingAwait() }

/**
 * For Rx3
 */
suspend fun <T : Any> io.reactivex.rxjava3.core.Single<T>.toSuspend(
    dispatcher: CoroutineDispatcher = Dispatchers.IO
): T = withContext(dispatcher) { blockingGet() }

/**
 * @deprecated For Rx2, will be obsoleted soon
 */
@Deprecated("Rx2 will be obsoleted soon, please upgrade to Rx3 instead")
suspend fun <T : Any> io.reactivex.Single<T>.toSuspend(
    dispatcher: CoroutineDispatcher = Dispatchers.IO
): T = withContext(dispatcher) { blockingGet() }
