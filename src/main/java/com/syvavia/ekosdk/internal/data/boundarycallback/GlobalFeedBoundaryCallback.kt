/*
 * Pages the global feed without TokenBoundaryCallback, keeping its own next token and loading
 * flag. The first load and each end-of-list load go through call on a single shared thread. call
 * persists the posts, then writes a rank for each into the global post table. Ranks continue from
 * the highest rank already stored.
 */
package com.syvavia.ekosdk.internal.data.boundarycallback

import com.elvivik.socialcloud.sdk.infra.retrofit.request.QueryOptionsRequestParams
import com.elvivik.socialcloud.sdk.social.data.post.PostQueryPersister
import com.elvivik.socialcloud.sdk.social.data.post.PostRemoteDataStore
import com.elvivik.socialcloud.sdk.social.feed.AmityPost
import com.syvavia.core.utils.toV2
import com.syvavia.ekosdk.internal.api.dto.EkoPostQueryDto
import com.syvavia.ekosdk.internal.data.UserDatabase
import com.syvavia.ekosdk.internal.entity.GlobalPostEntity
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * Loads the global feed page by page. A first page replaces the stored feed order; later pages
 * are ranked after it, so the local list shows posts in the server's order.
 */
internal class GlobalFeedBoundaryCallback(pageSize: Int) : EkoBoundaryCallback<AmityPost>(pageSize) {

    /**
     * Null before the first page arrives and after the last page, which makes onItemAtEndLoaded
     * return at once.
     */
    @Volatile
    private var nextToken: String? = null

    /**
     * Cleared in doFinally, so an error also lets the next end-of-list event retry with the same
     * token.
     */
    @Volatile
    private var loading = false

    init {
        onFirstLoaded()
    }

    override fun onFirstLoaded() {
        call(null)
            .subscribeOn(Schedulers.from(SINGLE_THREAD_EXECUTOR))
            .subscribe(this)
    }

    override fun onItemAtEndLoaded(itemAtEnd: AmityPost) {
        val token = nextToken ?: return
        // The flag is set here as well as inside call, so a second end event arriving before the
        // deferred work starts doesn't send the same token twice.
        if (loading) return
        loading = true
        call(token)
            .subscribeOn(Schedulers.from(SINGLE_THREAD_EXECUTOR))
            .subscribe(this)
    }

    private fun call(token: String?): Completable {
        // defer postpones building the request until subscription on the executor thread.
        return Completable.defer {
            loading = true
            PostRemoteDataStore().getGlobalFeed(QueryOptionsRequestParams(limit = pageSize, token = token))
                .flatMap { dto -> PostQueryPersister().persist(dto).andThen(io.reactivex.rxjava3.core.Single.just(dto)) }
                .toV2()
                .doOnSuccess { dto ->
                    saveRanks(dto, isFirstPage = token == null)
                    // An empty next token is stored as null, so no further page is requested.
                    nextToken = dto.paging?.next?.takeIf { it.isNotEmpty() }
                }
                .ignoreElement()
                .doFinally { loading = false }
        }
    }

    private fun saveRanks(dto: EkoPostQueryDto, isFirstPage: Boolean) {
        val dao = UserDatabase.get().globalPostDao()
        // Deleting and inserting in one transaction keeps readers from seeing an emptied feed
        // between the two steps.
        UserDatabase.get().runInTransaction {
            if (isFirstPage) {
                dao.deleteAll()
            }
            // Ranks continue from the current highest. For example, highestRank 40 and a page of
            // three posts give ranks 41, 42 and 43. On a first page this is read after the table
            // was just cleared.
            val lastRank = dao.highestRank
            dao.insert(dto.posts.mapIndexed { index, post ->
                GlobalPostEntity().also {
                    it.postId = post.postId
                    it.pageNumber = 1
                    it.rank = lastRank + index + 1
                }
            })
        }
    }

    companion object {
        /**
         * One thread shared by every instance, so all global feed loads run one after another.
         */
        private val SINGLE_THREAD_EXECUTOR: Executor = Executors.newSingleThreadExecutor()
    }
}
