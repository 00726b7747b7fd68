// Stand-in for androidx.paging:paging-rxjava3 (not served): Pager.flowable and
// PagingRx.getFlowable(pager), built on Pager.flow with kotlinx-coroutines-rx3.
@file:JvmName("RxPager")

package androidx.paging.rxjava3

import androidx.paging.Pager
import androidx.paging.PagingData
import io.reactivex.rxjava3.core.Flowable
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.rx3.asFlowable

/**
 * The pager's PagingData stream as an RxJava 3 Flowable; a slow subscriber gets only the latest.
 */
val <Key : Any, Value : Any> Pager<Key, Value>.flowable: Flowable<PagingData<Value>>
    get() = flow.conflate().asFlowable()

object PagingRx {
    @JvmStatic
    fun <Key : Any, Value : Any> getFlowable(pager: Pager<Key, Value>): Flowable<PagingData<Value>> = pager.flowable
}
