package com.syvavia.ekosdk.internal.data.boundarycallback

import androidx.arch.core.util.Function
import com.elvivik.socialcloud.sdk.infra.retrofit.request.QueryOptionsRequestParams
import com.elvivik.socialcloud.sdk.social.community.AmityCommunity
import com.elvivik.socialcloud.sdk.social.community.AmityCommunityFilter
import com.elvivik.socialcloud.sdk.social.community.AmityCommunitySortOption
import com.elvivik.socialcloud.sdk.social.data.community.CommunityQueryPersister
import com.elvivik.socialcloud.sdk.social.data.community.CommunityRemoteDataStore
import com.syvavia.core.utils.toV2
import com.google.common.collect.Maps
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.Subject
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import timber.log.Timber

/**
 * Loads community pages from the server into the cache. The first page is requested when the
 * callback is built; the next one when the last community of the previous page is bound (apply).
 */
class EkoCommunityBoundaryCallback(
    private val keyword: String,
    private val categoryId: String,
    private val filter: AmityCommunityFilter,
    private val sortBy: AmityCommunitySortOption,
    private val isDeleted: Boolean?,
    pageSize: Int,
    private val prefetchSubject: Subject<Boolean>
) : EkoBoundaryCallback<AmityCommunity>(pageSize), Function<AmityCommunity, AmityCommunity> {

    /**
     * Community id ending a page to the token of the page after it; removed once requested.
     */
    private val nextTokenByCommunityId: MutableMap<String, String> = Maps.newConcurrentMap()

    init {
        onFirstLoaded()
    }

    override fun onFirstLoaded() {
        call(QueryOptionsRequestParams(limit = pageSize))
            .doOnComplete { prefetchSubject.onComplete() }
            .doOnError { prefetchSubject.onComplete() }
            .subscribeOn(Schedulers.from(SINGLE_THREAD_EXECUTOR))
            .subscribe(this)
    }

    override fun onItemAtEndLoaded(itemAtEnd: AmityCommunity) {
        requestNextPage(itemAtEnd.communityId)
    }

    override fun apply(input: AmityCommunity): AmityCommunity {
        requestNextPage(input.communityId)
        return input
    }

    private fun requestNextPage(communityId: String) {
        val token = nextTokenByCommunityId.remove(communityId) ?: return
        call(QueryOptionsRequestParams(limit = pageSize, token = token))
            .doOnError {
                // put the token back so the next bind of this community retries the page
                nextTokenByCommunityId[communityId] = token
            }
            .subscribeOn(Schedulers.from(SINGLE_THREAD_EXECUTOR))
            .subscribe(this)
    }

    private fun call(options: QueryOptionsRequestParams): Completable {
        // An empty keyword or categoryId is sent as no filter at all.
        return CommunityRemoteDataStore().queryCommunities(
            keyword = keyword.ifEmpty { null },
            categoryId = categoryId.ifEmpty { null },
            filter = filter.value,
            sortBy = sortBy.apiKey,
            isDeleted = isDeleted,
            options = options
        )
            .flatMap { dto -> CommunityQueryPersister().persist(dto).andThen(io.reactivex.rxjava3.core.Single.just(dto)) }
            .toV2()
            .doOnSuccess { dto ->
                val next = dto.paging?.next
                val lastId = dto.communities.lastOrNull()?.communityId
                if (!next.isNullOrEmpty()) {
                    if (lastId != null) {
                        nextTokenByCommunityId[lastId] = next
                    } else {
                        Timber.tag(TAG).w("page without communities has a next token")
                    }
                }
            }
            .ignoreElement()
    }

    companion object {
        private const val TAG = "EkoCommunityBoundaryCallback"
        private val SINGLE_THREAD_EXECUTOR: Executor = Executors.newSingleThreadExecutor()
    }
}
