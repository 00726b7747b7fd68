/*
 * Base for paged query mediators. It fetches either the first page or a page by token and saves
 * each response through the subclass. It then turns the response into a QueryStreamQueryToken for
 * PageKeyedRxRemoteMediator, which keys it by the key creator's map and uses the user database's
 * query-token DAO. Subclasses supply the requests, persistence and token conversion.
 */
package com.syvavia.ekosdk.internal.mediator

import co.amity.rxremotemediator.PageKeyedRxRemoteMediator
import com.syvavia.ekosdk.internal.data.UserDatabase
import com.syvavia.ekosdk.internal.keycreator.QueryStreamKeyCreator
import com.syvavia.ekosdk.internal.token.QueryStreamQueryToken
import io.reactivex.Completable
import io.reactivex.Single

abstract class QueryStreamMediator<Entity : Any, ResponseDto : Any>(
        nonce: Int,
        var queryStreamKeyCreator: QueryStreamKeyCreator) :
        PageKeyedRxRemoteMediator<Entity, QueryStreamQueryToken>(
                nonce,
                queryStreamKeyCreator.toMap(),
                UserDatabase.get().queryTokenDao()
        ) {

    abstract fun getFirstPageRequest(pageSize: Int): Single<ResponseDto>

    abstract fun getFetchByTokenRequest(token: String): Single<ResponseDto>

    open fun onFirstPageLoaded(dto: ResponseDto) {
        // no-op
    }

    abstract fun persistResponse(dto: ResponseDto): Completable

    abstract fun convertResponseToQueryToken(dto: ResponseDto): QueryStreamQueryToken

    override fun fetchFirstPage(pageSize: Int): Single<QueryStreamQueryToken> =
            getFirstPageRequest(pageSize)
                    .flatMap {
                        // Runs synchronously before persistence, so subclasses see the raw
                        // first-page response; an exception thrown here fails the whole Single.
                        onFirstPageLoaded(it)
                        // andThen re-emits the response only after persistence completes; if
                        // saving fails, no token is produced.
                        return@flatMap persistResponse(it).andThen(Single.just(
                                it))
                    }
                    .map {
                        convertResponseToQueryToken(it)
                    }

    /**
     * Same pipeline as the first page but without the onFirstPageLoaded hook.
     */
    override fun fetchByToken(token: String): Single<QueryStreamQueryToken> =
            getFetchByTokenRequest(token)
                    .flatMap {
                        return@flatMap persistResponse(it).andThen(Single.just(
                                it))
                    }
                    .map {
                        convertResponseToQueryToken(it)
                    }

    /**
     * Only delegates to the parent's value.
     */
    override fun stackFromEnd(): Boolean {
        return super.stackFromEnd()
    }

    override fun forceRefresh(): Boolean {
        return true
    }

}
