/*
 * Pages community categories from the server into local storage and records, for each page, a
 * query token for the base mediator. All three load paths go through one request routine. That
 * routine queries categories, persists the response, and only once the write completes turns the
 * response into a token. The token is stamped with the server time, the page number, both cursors
 * and the result ids. The sort key and the deletion flag are written into each token and also
 * reported as its primary keys.
 */
package com.syvavia.ekosdk.internal.repository.community

import com.elvivik.socialcloud.sdk.infra.retrofit.request.QueryOptionsRequestParams
import com.elvivik.socialcloud.sdk.social.community.AmityCommunityCategorySortOption
import com.elvivik.socialcloud.sdk.social.data.category.CategoryQueryPersister
import com.elvivik.socialcloud.sdk.social.data.category.CategoryRemoteDataStore
import com.elvivik.socialcloud.sdk.AmityCoreClient
import com.syvavia.core.utils.toV2
import com.syvavia.ekosdk.community.category.CommunityCategoryEntity
import com.syvavia.ekosdk.internal.AmityRxRemoteMediator
import com.syvavia.ekosdk.internal.api.socket.request.CommunityCategoriesQueryRequest
import com.syvavia.ekosdk.internal.data.dao.AmityCommunityCategoryQueryTokenDao
import com.syvavia.ekosdk.internal.data.model.EkoCommunityCategoryQueryToken

import io.reactivex.Maybe
import io.reactivex.Single

class CommunityCategoryRxRemoteMediator(
        private val sortOption: AmityCommunityCategorySortOption,
        private val isDeleted: Boolean?,
        communityCategoryQueryTokenDao: AmityCommunityCategoryQueryTokenDao
) : AmityRxRemoteMediator<CommunityCategoryEntity, EkoCommunityCategoryQueryToken, AmityCommunityCategoryQueryTokenDao>(communityCategoryQueryTokenDao) {

    /**
     * Only a page size is sent, with no cursor; pageNumber affects the stored token, not the
     * request.
     */
    override fun loadPage(pageNumber: Int, pageSize: Int): Maybe<EkoCommunityCategoryQueryToken> {
        return executeRequest(CommunityCategoriesQueryRequest.CommunityCategoriesQueryOptions(pageSize), pageNumber)
    }

    override fun loadFirstPage(pageSize: Int): Maybe<EkoCommunityCategoryQueryToken> {
        return executeRequest(CommunityCategoriesQueryRequest.CommunityCategoriesQueryOptions(pageSize), 1)
    }

    /**
     * Only the stored next cursor is passed, and the page number is derived from the token, so a
     * token for page 3 yields page 4.
     */
    override fun loadNextPage(token: EkoCommunityCategoryQueryToken, pageSize: Int): Maybe<EkoCommunityCategoryQueryToken> {
        return executeRequest(CommunityCategoriesQueryRequest.CommunityCategoriesQueryOptions(token = token.next), pageNumber = token.pageNumber + 1)
    }

    /**
     * andThen makes the mapping wait for persistence, so a failed write fails the Maybe and no
     * token is emitted for that page.
     */
    private fun executeRequest(options: CommunityCategoriesQueryRequest.CommunityCategoriesQueryOptions, pageNumber: Int): Maybe<EkoCommunityCategoryQueryToken> {
        return CategoryRemoteDataStore().queryCategories(sortBy = sortOption.getApiKey(), isDeleted = isDeleted, options = QueryOptionsRequestParams(limit = options.limit, token = options.token))
                .toV2()
                .flatMap { item ->
                    CategoryQueryPersister().persist(item).toV2().andThen(Single.just(item))
                }
                .map { item ->
                    EkoCommunityCategoryQueryToken().apply {
                        this.updatedAt = AmityCoreClient.getServerTime()
                        this.pageNumber = pageNumber
                        // Both cursors are null when the response carries no token object.
                        this.next = item.token?.next
                        this.previous = item.token?.previous
                        // The ids keep the order in which the server returned the results.
                        this.ids = item.results.map { it.categoryId }
                    }
                }
                .toMaybe()
    }

    /**
     * A null isDeleted is reported as false, so queries with null and with false produce the same
     * key pair, for example {sortBy: key, isDeleted: false}.
     */
    override fun primaryKeys(): Map<String, Any?> {
        return mapOf(
                "sortBy" to sortOption.getApiKey(),
                "isDeleted" to (isDeleted ?: false)
        )
    }

    /**
     * Writes the same values that primaryKeys reports, including the null-to-false default, so a
     * token saved here carries exactly the keys primaryKeys describes.
     */
    override fun applyPrimaryKeysToToken(token: EkoCommunityCategoryQueryToken): EkoCommunityCategoryQueryToken {
        return token.apply {
            this.sortBy = sortOption.getApiKey()
            this.isDeleted = (this@CommunityCategoryRxRemoteMediator.isDeleted ?: false)
        }
    }

    override fun stackFromEnd(): Boolean = false
}
