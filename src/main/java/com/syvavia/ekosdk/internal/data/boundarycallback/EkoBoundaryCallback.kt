package com.syvavia.ekosdk.internal.data.boundarycallback

import androidx.paging.PagedList
import io.reactivex.CompletableObserver
import io.reactivex.disposables.Disposable
import timber.log.Timber

/**
 * Boundary callback that loads pages from the server into the cache. It also observes its own
 * page requests: a failed page is logged and dropped, the list keeps what the cache holds.
 */
abstract class EkoBoundaryCallback<T : Any>(val pageSize: Int) : PagedList.BoundaryCallback<T>(), CompletableObserver {

    /**
     * Requests the first page from the server.
     */
    abstract fun onFirstLoaded()

    override fun onSubscribe(d: Disposable) {
    }

    override fun onComplete() {
    }

    override fun onError(e: Throwable) {
        Timber.tag(javaClass.simpleName).e(e, "page request failed")
    }
}
