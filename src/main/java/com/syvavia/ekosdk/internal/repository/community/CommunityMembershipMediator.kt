/*
 * Streams the members of one community, page by page, from the server into local storage for a
 * query stream. The first page is requested by size and later pages by cursor. Both requests carry
 * the same community, role, membership, sort and keyword filters. Each response is persisted, then
 * turned into a query token whose key creator is built from those same values, so that stored
 * pages line up with this query.
 */
package com.syvavia.ekosdk.internal.repository.community

import androidx.paging.ExperimentalPagingApi

import com.elvivik.socialcloud.sdk.core.permission.AmityRoles
import com.elvivik.socialcloud.sdk.infra.retrofit.request.QueryOptionsRequestParams
import com.elvivik.socialcloud.sdk.social.community.AmityCommunityMembershipSortOption
import com.elvivik.socialcloud.sdk.social.data.community.CommunityQueryPersister
import com.elvivik.socialcloud.sdk.social.data.community.membership.CommunityMembershipRemoteDataStore
import com.syvavia.core.utils.toV2
import com.syvavia.ekosdk.community.membership.query.AmityCommunityMembership
import com.syvavia.ekosdk.internal.api.dto.CommunityListQueryDto
import com.syvavia.ekosdk.internal.entity.CommunityMembershipEntity
import com.syvavia.ekosdk.internal.keycreator.CommunityMembershipKeyCreator
import com.syvavia.ekosdk.internal.mediator.QueryStreamMediator
import com.syvavia.ekosdk.internal.token.QueryStreamQueryToken

import io.reactivex.Completable
import io.reactivex.Single

/**
 * The key creator given to the base class uses the same five values as the one built in
 * convertResponseToQueryToken, so both identify the same query.
 */
@OptIn(ExperimentalPagingApi::class)
class CommunityMembershipMediator(
        private val communityId: String,
        private val roles: AmityRoles,
        private val filters: List<AmityCommunityMembership>?,
        private val sortBy: AmityCommunityMembershipSortOption? = null,
        private val keyword: String? = null
) : QueryStreamMediator<CommunityMembershipEntity, CommunityListQueryDto>(
        102,
        CommunityMembershipKeyCreator(
                communityId,
                roles,
                filters,
                sortBy?.apiKey,
                keyword
        )
) {
    /**
     * Membership filters are sent as their API keys; a null filter list is sent as null, not as an
     * empty list.
     */
    override fun getFirstPageRequest(pageSize: Int): Single<CommunityListQueryDto> {
        val params = QueryOptionsRequestParams(pageSize)
        return CommunityMembershipRemoteDataStore().queryCommunityUsers(
                communityId = communityId,
                memberships = filters?.map { it.apiKey },
                roles = roles,
                sortBy = sortBy?.apiKey,
                keyword = keyword,
                options = params
        ).toV2()
    }

    /**
     * Only the cursor is set here, with no page size, and all filters are sent again on every
     * request.
     */
    override fun getFetchByTokenRequest(token: String): Single<CommunityListQueryDto> {
        val params = QueryOptionsRequestParams(token = token)
        return CommunityMembershipRemoteDataStore().queryCommunityUsers(
                communityId = communityId,
                memberships = filters?.map { it.apiKey },
                roles = roles,
                sortBy = sortBy?.apiKey,
                keyword = keyword,
                options = params
        ).toV2()
    }

    /**
     * The whole response goes through the community query persister; the Completable finishes only
     * when the write does.
     */
    override fun persistResponse(dto: CommunityListQueryDto): Completable {
        return CommunityQueryPersister().persist(dto)
            .toV2()
    }

    override fun convertResponseToQueryToken(dto: CommunityListQueryDto): QueryStreamQueryToken {
        val keyCreator = CommunityMembershipKeyCreator(
                communityId,
                roles,
                filters,
                sortBy?.apiKey,
                keyword
        )
        // A member without a userId contributes an empty string, so the ids list always has the
        // same length as communityUsers.
        return QueryStreamQueryToken(
                keyCreator,
                nextToken = dto.paging?.next,
                previousToken = dto.paging?.previous,
                ids = dto.communityUsers.map { it.userId ?: "" }
        )
    }

    override fun forceRefresh(): Boolean = true

}
