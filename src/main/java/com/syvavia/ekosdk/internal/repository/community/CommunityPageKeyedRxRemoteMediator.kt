/*
 * Pages a community search from the remote store into the local cache for a paging mediator.
 * fetchFirstPage and fetchByToken build a CommunityQueryRequest through getRequest and send it
 * through call, which saves each response before passing it on. toQueryToken then turns the
 * response into a CommunityQueryToken. The search fields are fixed constructor properties shared
 * by every request, so only the limit or the page token changes between calls. The first page is
 * requested by size, and later pages by a token taken from an earlier response's paging.
 */
package com.syvavia.ekosdk.internal.repository.community

import co.amity.rxremotemediator.AmityQueryTokenDao
import co.amity.rxremotemediator.PageKeyedRxRemoteMediator

import com.elvivik.socialcloud.sdk.infra.retrofit.request.QueryOptionsRequestParams
import com.elvivik.socialcloud.sdk.social.community.AmityCommunityFilter
import com.elvivik.socialcloud.sdk.social.community.AmityCommunitySortOption
import com.elvivik.socialcloud.sdk.social.data.community.CommunityQueryPersister
import com.elvivik.socialcloud.sdk.social.data.community.CommunityRemoteDataStore
import com.syvavia.core.utils.toV2
import com.syvavia.ekosdk.internal.api.dto.CommunityListQueryDto
import com.syvavia.ekosdk.internal.api.socket.request.CommunityQueryRequest
import com.syvavia.ekosdk.internal.data.model.CommunityQueryToken
import com.syvavia.ekosdk.internal.entity.CommunityEntity

import io.reactivex.Single

/**
 * The queryParams map keys the stored tokens for this search. A null isDeleted is stored as false,
 * so a search with null and one with false share a key, and toQueryToken writes the same false.
 */
internal class CommunityPageKeyedRxRemoteMediator(private val keyword: String,
                                                  private val categoryId: String,
                                                  private val filter: AmityCommunityFilter,
                                                  private val sortBy: AmityCommunitySortOption,
                                                  private val isDeleted: Boolean?,
                                                  tokenDao: AmityQueryTokenDao
) : PageKeyedRxRemoteMediator<CommunityEntity, CommunityQueryToken>(
    109,
    queryParams = mapOf("keyword" to keyword,
                        "categoryId" to categoryId,
                        "filter" to filter.value,
                        "sortBy" to sortBy.apiKey,
                        "isDeleted" to (isDeleted ?: false)),
    tokenDao = tokenDao
) {
    private fun fetchDataByToken(token: String): Single<CommunityListQueryDto> {
        // Only the token is given, so the limit is whatever CommunityQueryOptions defaults to.
        val request = getRequest(CommunityQueryRequest.CommunityQueryOptions(token = token))
        return call(request)
    }

    override fun fetchByToken(token: String): Single<CommunityQueryToken> {
        return fetchDataByToken(token)
                .map {dto ->
                    toQueryToken(dto)
                }
    }

    override fun fetchFirstPage(pageSize: Int): Single<CommunityQueryToken> {
        val request = getRequest(CommunityQueryRequest.CommunityQueryOptions(limit = pageSize))
        return call(request)
                .map {dto ->
                    toQueryToken(dto)
                }
    }

    /**
     * A blank categoryId becomes null here, while keyword is passed as is. call reads only options
     * from the result and takes every other search field again from the properties.
     */
    private fun getRequest(options: CommunityQueryRequest.CommunityQueryOptions) =
            CommunityQueryRequest(
                    keyword = keyword,
                    filter = filter.value,
                    sortBy = sortBy.apiKey,
                    categoryId = if(categoryId.isNullOrEmpty()) null else categoryId,
                    isDeleted = isDeleted,
                    options = options
            )

    /**
     * Converts the store's result with toV2, then saves the response through
     * CommunityQueryPersister. The same DTO is emitted only once saving completes, so a failed
     * save fails the whole Single and tokens are built only after the save.
     */
    private fun call(request: CommunityQueryRequest): Single<CommunityListQueryDto> {
        return CommunityRemoteDataStore()
                .queryCommunities(
                        keyword = if(keyword.isNullOrEmpty()) null else keyword,
                        categoryId = if(categoryId.isNullOrEmpty()) null else categoryId,
                        filter = filter.value,
                        sortBy = sortBy.apiKey,
                        isDeleted = isDeleted,
                        options = QueryOptionsRequestParams(
                                limit = request.options.limit,
                                token = request.options.token)).toV2()
                .flatMap {
                    CommunityQueryPersister().persist(it).toV2()
                            .andThen(Single.just<CommunityListQueryDto>(it))
                }
    }

    /**
     * Missing paging leaves both next and previous null. Communities whose communityId is null are
     * dropped, so communityIds can be shorter than dto.communities.
     */
    private fun toQueryToken(dto: CommunityListQueryDto): CommunityQueryToken {
        return CommunityQueryToken(
                keyword = keyword,
                categoryId = categoryId,
                filter = filter.value,
                sortBy = sortBy.apiKey,
                isDeleted = isDeleted ?: false,
                nextToken = dto.paging?.next,
                previousToken = dto.paging?.previous,
                communityIds = dto.communities.mapNotNull { it.communityId })
    }

    /**
     * Returns true for every instance, whatever the search fields.
     */
    override fun forceRefresh(): Boolean {
        return true
    }
}
