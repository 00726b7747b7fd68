// Stand-in for the social SDK's companion library co.amity.rxremotemediator (not served): a remote
// mediator that fetches a query stream page by page (first page, then by next/previous token),
// keeping the tokens and the returned ids through AmityQueryTokenDao.
@file:OptIn(ExperimentalPagingApi::class)

package co.amity.rxremotemediator

import androidx.paging.ExperimentalPagingApi
import androidx.paging.LoadType
import androidx.paging.PagingState
import androidx.paging.rxjava2.RxRemoteMediator
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

/**
 * The ids of each page are stored under (hash of queryParams, nonce), which is what
 * AmityPagingDao.generateSqlQuery reads with the same parameters and nonce. PREPEND follows the
 * previous token of the first page held, APPEND the next token of the last page held. Tokens and
 * ids are written on the io scheduler.
 */
abstract class PageKeyedRxRemoteMediator<E : Any, T : AmityQueryToken>(
    val nonce: Int,
    queryParams: Map<String, Any>,
    private val tokenDao: AmityQueryTokenDao
) : RxRemoteMediator<Int, E>() {

    private val hash: String = queryHash(queryParams)

    abstract fun fetchFirstPage(pageSize: Int): Single<T>

    abstract fun fetchByToken(token: String): Single<T>

    /** True when the first page is the end of the list, so new ids go after the ones held. */
    open fun stackFromEnd(): Boolean = false

    /** True to fetch the first page again each time paging starts, even with pages held. */
    open fun forceRefresh(): Boolean = false

    override fun initializeSingle(): Single<InitializeAction> =
        Single.fromCallable {
            if (forceRefresh() || tokenDao.getFirstToken(hash, nonce) == null) {
                InitializeAction.LAUNCH_INITIAL_REFRESH
            } else {
                InitializeAction.SKIP_INITIAL_REFRESH
            }
        }.subscribeOn(Schedulers.io())

    override fun loadSingle(loadType: LoadType, state: PagingState<Int, E>): Single<MediatorResult> {
        val result: Single<MediatorResult> = when (loadType) {
            LoadType.REFRESH -> fetchFirstPage(state.config.pageSize).observeOn(Schedulers.io()).map { token ->
                tokenDao.replaceWithFirstPage(entity(token, 0), pagingIds(token.iDs, 0L))
                MediatorResult.Success(endOfPaginationReached = token.next == null && token.previous == null)
            }
            LoadType.APPEND -> Single.defer {
                val last = tokenDao.getLastToken(hash, nonce)
                val next = last?.next
                if (last == null || next == null) {
                    Single.just(MediatorResult.Success(endOfPaginationReached = last != null))
                } else {
                    fetchByToken(next).observeOn(Schedulers.io()).map { token ->
                        val start = (tokenDao.getMaxPosition(hash, nonce) ?: -1L) + 1
                        tokenDao.addPage(entity(token, last.pageIndex + 1), pagingIds(token.iDs, start))
                        MediatorResult.Success(endOfPaginationReached = token.next == null)
                    }
                }
            }
            LoadType.PREPEND -> Single.defer {
                val first = tokenDao.getFirstToken(hash, nonce)
                val previous = first?.previous
                if (first == null || previous == null) {
                    Single.just(MediatorResult.Success(endOfPaginationReached = first != null))
                } else {
                    fetchByToken(previous).observeOn(Schedulers.io()).map { token ->
                        val start = (tokenDao.getMinPosition(hash, nonce) ?: 0L) - token.iDs.size
                        tokenDao.addPage(entity(token, first.pageIndex - 1), pagingIds(token.iDs, start))
                        MediatorResult.Success(endOfPaginationReached = token.previous == null)
                    }
                }
            }
        }
        return result
            .onErrorReturn { MediatorResult.Error(it) }
            .subscribeOn(Schedulers.io())
    }

    /**
     * Adds ids that arrived outside page loads (e.g. live events) to this stream: after the ids
     * held when stackFromEnd, else before them. Runs on the calling thread.
     */
    fun insertPagingIds(vararg ids: String) {
        if (ids.isEmpty()) return
        val start = if (stackFromEnd()) {
            (tokenDao.getMaxPosition(hash, nonce) ?: -1L) + 1
        } else {
            (tokenDao.getMinPosition(hash, nonce) ?: 0L) - ids.size
        }
        tokenDao.insertPagingIds(pagingIds(ids.asList(), start))
    }

    private fun entity(token: T, pageIndex: Int) =
        AmityQueryTokenEntity(hash, nonce, pageIndex, token.next, token.previous)

    private fun pagingIds(ids: List<String>, start: Long) =
        ids.mapIndexed { index, id -> AmityPagingIdEntity(hash, nonce, id, start + index) }
}
