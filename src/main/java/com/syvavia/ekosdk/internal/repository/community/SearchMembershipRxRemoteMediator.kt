/*
 * Pages a keyword search of one community's members from the remote store into the local cache for
 * a paging mediator. fetchFirstPage asks for a page of pageSize, and fetchByToken follows a page
 * token. Both send a CommunityMembershipQueryRequest through call, which saves each response
 * before emitting it. The result is wrapped in a CommunityMembershipSearchQueryToken carrying the
 * search fields, the paging tokens and the user ids in response order. communityId, roles, filters
 * and keyword are fixed per instance and shared by every request.
 */
package com.syvavia.ekosdk.internal.repository.community

import co.amity.rxremotemediator.AmityQueryTokenDao
import co.amity.rxremotemediator.PageKeyedRxRemoteMediator

import com.elvivik.socialcloud.sdk.core.permission.AmityRoles
import com.elvivik.socialcloud.sdk.infra.retrofit.request.QueryOptionsRequestParams
import com.elvivik.socialcloud.sdk.social.data.community.CommunityQueryPersister
import com.elvivik.socialcloud.sdk.social.data.community.membership.CommunityMembershipRemoteDataStore
import com.syvavia.core.utils.toV2
import com.syvavia.ekosdk.community.membership.query.AmityCommunityMembership
import com.syvavia.ekosdk.internal.api.dto.CommunityListQueryDto
import com.syvavia.ekosdk.internal.api.socket.request.CommunityMembershipQueryRequest
import com.syvavia.ekosdk.internal.data.model.CommunityMembershipSearchQueryToken
import com.syvavia.ekosdk.internal.entity.CommunityMembershipEntity

import io.reactivex.Single

/**
 * queryParams records null filters as an empty list and a null keyword as an empty string. A null
 * and an empty value of either therefore give the same key.
 */
internal class SearchMembershipRxRemoteMediator(
        private val communityId: String,
        private val roles: AmityRoles,
        private val filters: List<AmityCommunityMembership>?,
        private val keyword: String?,
        tokenDao: AmityQueryTokenDao)
    : PageKeyedRxRemoteMediator<CommunityMembershipEntity, CommunityMembershipSearchQueryToken>(
    102,
    queryParams = mapOf("communityId" to communityId,
                        "roles" to roles,
                        "memberships" to (filters ?: emptyList()),
                        "search" to (keyword ?: "")),
    tokenDao = tokenDao
) {
    private fun fetchDataByToken(token: String): Single<CommunityListQueryDto> {
        // An empty roles value is sent as null, and each filter is reduced to its apiKey. Only the
        // token is set in the options.
        val request = CommunityMembershipQueryRequest(
                communityId = communityId,
                roles = if(roles.isEmpty()) null else roles,
                memberships = filters?.map {cm -> cm.apiKey },
                options = CommunityMembershipQueryRequest.CommunityMembershipQueryOptions(token = token),
                keyword = keyword)
        return call(request)
    }

    /**
     * A null userId becomes an empty string rather than being dropped, so userIds keeps one entry
     * per returned community user, in order. A null communityUsers gives an empty list.
     */
    override fun fetchByToken(token: String): Single<CommunityMembershipSearchQueryToken> {
        return fetchDataByToken(token)
                .flatMap { communityDto ->
                    Single.just(CommunityMembershipSearchQueryToken(
                            communityId = communityId,
                            roles = roles,
                            filters = filters,
                            keyword = keyword,
                            nextToken = communityDto.paging?.next,
                            previousToken = communityDto.paging?.previous,
                            userIds = communityDto.communityUsers?.map { cu -> cu.userId ?: "" } ?: emptyList()))
                    }
    }

    /**
     * Builds the same request as fetchDataByToken, except that the options carry the page size
     * instead of a token.
     */
    override fun fetchFirstPage(pageSize: Int): Single<CommunityMembershipSearchQueryToken> {
        val request = CommunityMembershipQueryRequest(
                communityId = communityId,
                roles = if(roles.isEmpty()) null else roles,
                memberships = filters?.map {cm -> cm.apiKey },
                keyword = keyword,
                options = CommunityMembershipQueryRequest.CommunityMembershipQueryOptions(limit = pageSize))

        // previousToken is always null for the first page, whatever the response's paging holds.
        // fetchByToken keeps the response's value.
        return call(request)
                .flatMap { communityDto ->
                    Single.just(CommunityMembershipSearchQueryToken(
                            communityId = communityId,
                            roles = roles,
                            filters = filters,
                            keyword = keyword,
                            nextToken = communityDto.paging?.next,
                            previousToken = null,
                            userIds = communityDto.communityUsers?.map { cu -> cu.userId ?: "" } ?: emptyList()))
                }
    }

    /**
     * Only request.options is read, and both of its fields are read null-safely. communityId,
     * keyword, filters and roles come again from the properties, with the same empty-roles-to-null
     * rule as the request builders. The response is saved through CommunityQueryPersister and
     * re-emitted only after the save completes, so a failed save fails the Single.
     */
    private fun call(request: CommunityMembershipQueryRequest): Single<CommunityListQueryDto> {
        return CommunityMembershipRemoteDataStore()
                .searchCommunityUsers(
                        communityId = communityId,
                        keyword = keyword,
                        filters = filters?.map {cm -> cm.apiKey },
                        roles = if(roles.isEmpty()) null else roles,
                        options = QueryOptionsRequestParams(
                                limit = request.options?.limit,
                                token = request.options?.token)).toV2()
                .flatMap {
                    CommunityQueryPersister().persist(it).toV2()
                            .andThen(Single.just<CommunityListQueryDto>(it))
                }
    }
}
