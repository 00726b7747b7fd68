/*
 * Extends the base pager creator so that the dynamic query stream mediator's subscriptions are
 * disposed when the paged Flowable ends. The init block gives the mediator this instance's
 * CompositeDisposable, and create() attaches the teardown to the base stream.
 */
package com.syvavia.ekosdk.internal.paging

import androidx.paging.ExperimentalPagingApi
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.PagingSource

import com.elvivik.socialcloud.sdk.common.ModelMapper
import com.syvavia.ekosdk.ReactorObject
import com.syvavia.ekosdk.internal.mediator.DynamicQueryStreamMediator

import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable

@OptIn(ExperimentalPagingApi::class)
internal class DynamicQueryStreamPagerCreator<Entity : Any, ResponseDto : Any, AmityModel : Any, ReactorModel : ReactorObject>(
    pagingConfig: PagingConfig,
    initialKey: Int? = null,
    mediator: DynamicQueryStreamMediator<Entity, ResponseDto, ReactorModel>,
    pagingSourceFactory: () -> PagingSource<Int, Entity>,
    mapper: ModelMapper<Entity, AmityModel>
) : QueryStreamPagerCreator<Entity, ResponseDto, AmityModel>(pagingConfig, initialKey, mediator, pagingSourceFactory, mapper) {

    /**
     * Shared with the mediator. Once this container is disposed, RxJava disposes anything added to
     * it afterwards right away.
     */
    private val reactorDisposable = CompositeDisposable()

    init {
        mediator.reactorDisposable = reactorDisposable
    }


    override fun create(): Flowable<PagingData<AmityModel>> {
        // doFinally fires on completion, error, or when a subscriber cancels.
        return super.create().doFinally {
            // An empty container is left undisposed, so it stays usable if a later stream from
            // create() adds to it.
            if (reactorDisposable.size() > 0 && !reactorDisposable.isDisposed) {
                reactorDisposable.dispose()
                reactorDisposable.clear()
            }
        }
    }
}
