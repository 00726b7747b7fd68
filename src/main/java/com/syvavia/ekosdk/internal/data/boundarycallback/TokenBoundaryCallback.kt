package com.syvavia.ekosdk.internal.data.boundarycallback

import androidx.arch.core.util.Function
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * A boundary callback for lists paged by server tokens: the first page is requested when the
 * subclass is built, the next one each time the end of the cached list is reached. It also serves
 * as the (identity) item mapper of the list's data source.
 */
abstract class TokenBoundaryCallback<T : Any>(pageSize: Int) : EkoBoundaryCallback<T>(pageSize), Function<T, T> {

    @Volatile
    private var nextToken: String? = null

    @Volatile
    private var loading = false

    /**
     * Loads and stores one page (the first when token is null); emits the token of the page after
     * it, or "" when it was the last page.
     */
    protected abstract fun loadPage(token: String?): Single<String>

    /**
     * Subclasses call this from their init block, once their own properties are set.
     */
    override fun onFirstLoaded() {
        load(null)
    }

    override fun onItemAtEndLoaded(itemAtEnd: T) {
        loadNextPage()
    }

    protected fun loadNextPage() {
        val token = nextToken ?: return
        if (!loading) {
            loading = true
            load(token)
        }
    }

    override fun apply(input: T): T = input

    private fun load(token: String?) {
        Completable.defer {
            loading = true
            loadPage(token)
                .doOnSuccess { next -> nextToken = next.ifEmpty { null } }
                .ignoreElement()
                .doFinally { loading = false }
        }
            .subscribeOn(Schedulers.from(SINGLE_THREAD_EXECUTOR))
            .subscribe(this)
    }

    companion object {
        private val SINGLE_THREAD_EXECUTOR: Executor = Executors.newSingleThreadExecutor()
    }
}
