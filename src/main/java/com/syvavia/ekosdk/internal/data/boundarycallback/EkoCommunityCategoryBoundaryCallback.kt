/*
 * Fetches one page of community categories per loadPage call, persists it and emits the next token
 * for TokenBoundaryCallback; the first page also completes firstPageSubject.
 */
package com.syvavia.ekosdk.internal.data.boundarycallback

import com.elvivik.socialcloud.sdk.infra.retrofit.request.QueryOptionsRequestParams
import com.elvivik.socialcloud.sdk.social.community.AmityCommunityCategory
import com.elvivik.socialcloud.sdk.social.community.AmityCommunityCategorySortOption
import com.elvivik.socialcloud.sdk.social.data.category.CategoryQueryPersister
import com.elvivik.socialcloud.sdk.social.data.category.CategoryRemoteDataStore
import com.syvavia.core.utils.toV2
import io.reactivex.Single
import io.reactivex.subjects.Subject

/**
 * Loads the community categories page by page into the cache.
 */
internal class EkoCommunityCategoryBoundaryCallback(
    private val sortOption: AmityCommunityCategorySortOption,
    private val isDeleted: Boolean?,
    pageSize: Int,
    private val firstPageSubject: Subject<Boolean>
) : TokenBoundaryCallback<AmityCommunityCategory>(pageSize) {

    /**
     * Started from this init so that sortOption and the other properties are already set when the
     * first request is built.
     */
    init {
        onFirstLoaded()
    }

    override fun loadPage(token: String?): Single<String> {
        // The next token is read from dto.token here, not dto.paging. doFinally fires on success
        // and on error, so firstPageSubject completes even when the first page fails.
        return CategoryRemoteDataStore().queryCategories(
            sortBy = sortOption.getApiKey(),
            isDeleted = isDeleted,
            options = QueryOptionsRequestParams(limit = pageSize, token = token)
        )
            .flatMap { dto -> CategoryQueryPersister().persist(dto).andThen(io.reactivex.rxjava3.core.Single.just(dto.token?.next ?: "")) }
            .toV2()
            .doFinally { if (token == null) firstPageSubject.onComplete() }
    }
}
