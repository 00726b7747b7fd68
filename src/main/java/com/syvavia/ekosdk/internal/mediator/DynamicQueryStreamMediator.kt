package com.syvavia.ekosdk.internal.mediator

import com.syvavia.ekosdk.ReactorObject
import com.syvavia.ekosdk.internal.keycreator.DynamicQueryStreamKeyCreator
import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

abstract class DynamicQueryStreamMediator<Entity : Any, ResponseDto : Any, ReactorModel : ReactorObject>(
    nonce: Int,
    var dynamicQueryStreamKeyCreator: DynamicQueryStreamKeyCreator,
    var reactorDisposable: CompositeDisposable? = null
) : QueryStreamMediator<Entity, ResponseDto>(nonce, dynamicQueryStreamKeyCreator) {

    private var isReactorStarted = false

    override fun onFirstPageLoaded(dto: ResponseDto) {
        // The reactor starts once per mediator, on the first page only; later first-page loads
        // after refreshes do not start a second one.
        if (!isReactorStarted) {
            startReactor()
            isReactorStarted = true
        }
    }

    private fun startReactor() {
        reactorDisposable?.add(
            provideReactorPublisher()
                .distinct { it.uniqueId() }
                .distinct {
                    it.uniqueId() to it.updatedAt()
                }
                .doOnNext({
                    insertPagingIds(it.uniqueId())
                })
                .subscribeOn(Schedulers.single())
                .subscribe()
        )
    }

    abstract fun provideReactorPublisher(): Flowable<ReactorModel>

}
