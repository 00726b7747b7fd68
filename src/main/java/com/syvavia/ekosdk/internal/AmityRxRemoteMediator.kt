package com.syvavia.ekosdk.internal

import androidx.paging.ExperimentalPagingApi
import androidx.paging.LoadType
import androidx.paging.PagingState
import androidx.paging.rxjava2.RxRemoteMediator
import com.syvavia.ekosdk.internal.data.dao.AmityPagingTokenDao
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

/**
 * A page token as the page-numbered remote mediators see it: the server's cursor to the next page
 * (null on the last page).
 */
interface AmityPagingToken {
    val next: String?
}

/**
 * Remote mediator for queries paged by page number: the first page on refresh, then each next
 * page from the token of the page before. The subclass loads and stores the pages; the tokens of
 * the pages loaded so far are kept here.
 */
@OptIn(ExperimentalPagingApi::class)
abstract class AmityRxRemoteMediator<Entity : Any, Token : AmityPagingToken, TokenDao : AmityPagingTokenDao<Token>>(
    protected val tokenDao: TokenDao
) : RxRemoteMediator<Int, Entity>() {

    @Volatile
    private var lastToken: Token? = null

    abstract fun loadPage(pageNumber: Int, pageSize: Int): Maybe<Token>

    abstract fun loadFirstPage(pageSize: Int): Maybe<Token>

    abstract fun loadNextPage(token: Token, pageSize: Int): Maybe<Token>

    /**
     * The query parameters that identify this query's tokens.
     */
    abstract fun primaryKeys(): Map<String, Any?>

    abstract fun applyPrimaryKeysToToken(token: Token): Token

    /**
     * True when new pages are added at the front of the list instead of the end.
     */
    abstract fun stackFromEnd(): Boolean

    override fun loadSingle(loadType: LoadType, state: PagingState<Int, Entity>): Single<MediatorResult> {
        val pageSize = state.config.pageSize
        val appendType = if (stackFromEnd()) LoadType.PREPEND else LoadType.APPEND
        val page: Maybe<Token> = when (loadType) {
            LoadType.REFRESH -> loadFirstPage(pageSize)
            appendType -> {
                val token = lastToken
                if (token == null || token.next.isNullOrEmpty()) Maybe.empty() else loadNextPage(token, pageSize)
            }
            else -> Maybe.empty()
        }
        return page
            .map { applyPrimaryKeysToToken(it) }
            .map<MediatorResult> { token ->
                lastToken = token
                MediatorResult.Success(endOfPaginationReached = token.next.isNullOrEmpty())
            }
            .toSingle(MediatorResult.Success(endOfPaginationReached = true))
            .onErrorReturn { MediatorResult.Error(it) }
            .subscribeOn(Schedulers.io())
    }
}
