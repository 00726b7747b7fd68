// Stand-in for androidx.paging:paging-rxjava2 (not served): the Pager.flowable extension, built on
// Pager.flow with kotlinx-coroutines-rx2.
@file:JvmName("PagingRx")

package androidx.paging.rxjava2

import androidx.paging.Pager
import androidx.paging.PagingData
import io.reactivex.Flowable
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.rx2.asFlowable

/**
 * The pager's PagingData stream as an RxJava 2 Flowable. Only the latest PagingData matters to a
 * collector, so a slow subscriber skips the ones it missed.
 */
val <Key : Any, Value : Any> Pager<Key, Value>.flowable: Flowable<PagingData<Value>>
    get() = flow.conflate().asFlowable()
