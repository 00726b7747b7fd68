/*
 * Fetches one page of a community's members per loadPage call for TokenBoundaryCallback,
 * persisting it before emitting the token of the following page.
 */
package com.syvavia.ekosdk.internal.data.boundarycallback

import com.elvivik.socialcloud.sdk.infra.retrofit.request.QueryOptionsRequestParams
import com.elvivik.socialcloud.sdk.social.community.AmityCommunityMember
import com.elvivik.socialcloud.sdk.social.data.community.CommunityQueryPersister
import com.elvivik.socialcloud.sdk.social.data.community.membership.CommunityMembershipRemoteDataStore
import com.syvavia.core.utils.toV2
import io.reactivex.Single

/**
 * Loads the members of one community page by page into the cache.
 */
internal class EkoCommunityMembershipBoundaryCallback(
    private val communityId: String,
    private val memberships: List<String>,
    private val roles: List<String>?,
    private val sortBy: String,
    pageSize: Int
) : TokenBoundaryCallback<AmityCommunityMember>(pageSize) {

    /**
     * Runs after the constructor parameters are stored, which the first request built in
     * onFirstLoaded depends on.
     */
    init {
        onFirstLoaded()
    }

    override fun loadPage(token: String?): Single<String> {
        // No keyword is sent, so every member matching memberships and roles is fetched. An absent
        // next token becomes "", which stops further loads.
        return CommunityMembershipRemoteDataStore().queryCommunityUsers(
            communityId = communityId,
            memberships = memberships,
            roles = roles,
            sortBy = sortBy,
            keyword = null,
            options = QueryOptionsRequestParams(limit = pageSize, token = token)
        )
            .flatMap { dto -> CommunityQueryPersister().persist(dto).andThen(io.reactivex.rxjava3.core.Single.just(dto.paging?.next ?: "")) }
            .toV2()
    }
}
