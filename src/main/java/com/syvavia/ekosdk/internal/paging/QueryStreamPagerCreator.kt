/*
 * Builds a Paging 3 Pager from a config, an optional start key, a remote mediator and a
 * PagingSource factory. It exposes the pager as an RxJava Flowable of PagingData, and the given
 * mapper converts each Entity row into a model. Subclasses can override create() to wrap that
 * stream.
 */
package com.syvavia.ekosdk.internal.paging

import androidx.paging.ExperimentalPagingApi
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.PagingSource
import androidx.paging.map
import androidx.paging.rxjava2.flowable

import com.elvivik.socialcloud.sdk.common.ModelMapper
import com.syvavia.ekosdk.internal.mediator.QueryStreamMediator

import io.reactivex.Flowable

import java.util.concurrent.Executors

@OptIn(ExperimentalPagingApi::class)
internal open class QueryStreamPagerCreator<Entity : Any, ResponseDto : Any, AmityModel : Any>(
    private val pagingConfig: PagingConfig,
    private val initialKey: Int? = null,
    private val mediator: QueryStreamMediator<Entity, ResponseDto>,
    private val pagingSourceFactory: () -> PagingSource<Int, Entity>,
    internal val mapper: ModelMapper<Entity, AmityModel>
) {

    /**
     * A new Pager is built on each call, so every create() returns an independent stream. A null
     * initialKey gives the first refresh load a null key.
     */
    private fun getPager(): Pager<Int, Entity> {
        return Pager(
            config = pagingConfig,
            initialKey = initialKey,
            remoteMediator = mediator,
            pagingSourceFactory = pagingSourceFactory
        )
    }

    /**
     * Every emitted PagingData is mapped on a shared single-thread executor. That keeps
     * Entity-to-model mapping off the emitting thread and preserves item order.
     */
    open fun create(): Flowable<PagingData<AmityModel>> {
        return getPager()
            .flowable
            .map { pagingData ->
                pagingData.map(mapExecutor) { mapper.map(it) }
            }
    }

    private companion object {
        /**
         * This executor lives in the companion object, so one thread serves every instance of this
         * class and its subclasses.
         */
        private val mapExecutor = Executors.newSingleThreadExecutor()
    }
}
