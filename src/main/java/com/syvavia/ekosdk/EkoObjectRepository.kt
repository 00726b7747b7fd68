package com.syvavia.ekosdk

import androidx.arch.core.executor.ArchTaskExecutor
import androidx.paging.DataSource
import androidx.paging.PagedList
import com.syvavia.ekosdk.internal.data.boundarycallback.EkoBoundaryCallback
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * Base of the data repositories that expose a Paging 2 list: builds an RxJava 2 stream of
 * PagedList from a DataSource.Factory, emitting a new list each time the source is invalidated.
 */
open class EkoObjectRepository {

    fun <Key : Any, Value : Any> createRxCollectionWithBoundaryCallback(
        dataSourceFactory: DataSource.Factory<Key, Value>,
        boundaryCallback: PagedList.BoundaryCallback<Value>?,
        initialLoadKey: Key? = null
    ): Flowable<PagedList<Value>> {
        val pageSize = (boundaryCallback as? EkoBoundaryCallback<*>)?.pageSize ?: DEFAULT_PAGE_SIZE
        val config = PagedList.Config.Builder()
            .setPageSize(pageSize)
            .setEnablePlaceholders(false)
            .build()
        val notifyExecutor: Executor = ArchTaskExecutor.getMainThreadExecutor()
        val fetchExecutor: Executor = ArchTaskExecutor.getIOThreadExecutor()
        return Flowable.create<PagedList<Value>>({ emitter ->
            var dataSource: DataSource<Key, Value>? = null
            var list: PagedList<Value>? = null
            lateinit var invalidated: DataSource.InvalidatedCallback
            // Lists are built one at a time on their own thread; the initial load of each runs on
            // the fetch executor, so a build never waits for a thread it holds.
            val build = Runnable {
                if (emitter.isCancelled) return@Runnable
                dataSource?.removeInvalidatedCallback(invalidated)
                val source = dataSourceFactory.create()
                source.addInvalidatedCallback(invalidated)
                dataSource = source
                @Suppress("UNCHECKED_CAST", "DEPRECATION")
                val key = (list?.lastKey as Key?) ?: initialLoadKey
                @Suppress("DEPRECATION")
                val newList = PagedList.Builder(source, config)
                    .setNotifyExecutor(notifyExecutor)
                    .setFetchExecutor(fetchExecutor)
                    .setBoundaryCallback(boundaryCallback)
                    .setInitialKey(key)
                    .build()
                list = newList
                emitter.onNext(newList)
            }
            invalidated = DataSource.InvalidatedCallback { BUILD_EXECUTOR.execute(build) }
            emitter.setCancellable { dataSource?.removeInvalidatedCallback(invalidated) }
            BUILD_EXECUTOR.execute(build)
        }, BackpressureStrategy.LATEST)
    }

    fun <Key : Any, Value : Any> DataSource.Factory<Key, Value>.createRxCollectionWithBoundaryCallback(
        boundaryCallback: PagedList.BoundaryCallback<Value>?
    ): Flowable<PagedList<Value>> =
        this@EkoObjectRepository.createRxCollectionWithBoundaryCallback(this, boundaryCallback)

    companion object {
        private const val DEFAULT_PAGE_SIZE = 15

        private val BUILD_EXECUTOR: Executor = Executors.newSingleThreadExecutor()
    }
}
