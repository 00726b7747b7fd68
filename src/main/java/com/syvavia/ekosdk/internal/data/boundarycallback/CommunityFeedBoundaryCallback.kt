/*
 * Pages the posts of one community feed from the server into the cache. Each request goes through
 * call, which queries one page of parent posts of the given feed type, persists it with
 * PostQueryPersister, and records the next token. The constructor requests the first page; later
 * pages are requested when the paged list reaches its end item, and only while a next token
 * exists. Subscriptions from all instances start on one shared single-thread executor.
 */
package com.syvavia.ekosdk.internal.data.boundarycallback

import com.elvivik.socialcloud.sdk.infra.retrofit.request.QueryOptionsRequestParams
import com.elvivik.socialcloud.sdk.social.data.post.PostQueryPersister
import com.elvivik.socialcloud.sdk.social.data.post.PostRemoteDataStore
import com.elvivik.socialcloud.sdk.social.feed.AmityPost
import com.syvavia.core.utils.toV2
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * Loads the posts of one community feed into the cache; the next page is requested when the end
 * of the cached list is reached.
 */
internal class CommunityFeedBoundaryCallback(
    private val communityId: String,
    private val sortBy: String,
    private val isDeleted: Boolean?,
    private val feedType: String,
    pageSize: Int
) : EkoBoundaryCallback<AmityPost>(pageSize) {

    /**
     * Stays null until a page returns a non-empty next token; set back to null when the server
     * sends none or an empty one, which stops paging.
     */
    @Volatile
    private var nextToken: String? = null

    /**
     * Guards against overlapping page requests; set before subscribing and again inside call,
     * cleared in doFinally.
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
        if (loading) return
        // Set before subscribing, so a second end-of-list event that comes before the deferred
        // block runs is dropped.
        loading = true
        call(token)
            .subscribeOn(Schedulers.from(SINGLE_THREAD_EXECUTOR))
            .subscribe(this)
    }

    private fun call(token: String?): Completable {
        return Completable.defer {
            loading = true
            // Asks only for parent posts of the one feed type, with no data type filter.
            PostRemoteDataStore().queryPosts(
                targetType = AmityPost.TargetType.COMMUNITY.apiKey,
                targetId = communityId,
                sortBy = sortBy,
                isDeleted = isDeleted,
                feedTypes = listOf(feedType),
                dataTypes = null,
                matchingOnlyParentPost = true,
                options = QueryOptionsRequestParams(limit = pageSize, token = token)
            )
                .flatMap { dto -> PostQueryPersister().persist(dto).andThen(io.reactivex.rxjava3.core.Single.just(dto)) }
                .toV2()
                .doOnSuccess { dto -> nextToken = dto.paging?.next?.takeIf { it.isNotEmpty() } }
                .ignoreElement()
                .doFinally { loading = false }
        }
    }

    companion object {
        /**
         * Shared by every instance, so subscriptions from all community feeds queue on one thread.
         */
        private val SINGLE_THREAD_EXECUTOR: Executor = Executors.newSingleThreadExecutor()
    }
}
