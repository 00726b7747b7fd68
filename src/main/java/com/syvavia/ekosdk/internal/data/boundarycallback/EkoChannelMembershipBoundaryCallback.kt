/*
 * Fetches one page of a channel's members for TokenBoundaryCallback. The base class calls loadPage
 * with a null token for the first page and with the saved next token after that. Each response is
 * persisted before its paging token is emitted, so the cache holds the page by the time the
 * loading flag clears.
 */
package com.syvavia.ekosdk.internal.data.boundarycallback

import com.elvivik.socialcloud.sdk.chat.channel.AmityChannelMember
import com.elvivik.socialcloud.sdk.chat.channel.AmityChannelMembershipSortOption
import com.elvivik.socialcloud.sdk.chat.data.channel.membership.ChannelMembershipQueryPersister
import com.elvivik.socialcloud.sdk.chat.data.channel.membership.ChannelMembershipRemoteDataStore
import com.elvivik.socialcloud.sdk.core.permission.AmityRoles
import com.elvivik.socialcloud.sdk.core.user.AmityMembershipType
import com.elvivik.socialcloud.sdk.infra.retrofit.request.QueryOptionsRequestParams
import com.syvavia.core.utils.toV2
import io.reactivex.Single

/**
 * Loads the members of one channel page by page into the cache. isMuted narrows only the local
 * list; the server has no such filter.
 */
internal class EkoChannelMembershipBoundaryCallback(
    private val channelId: String,
    private val memberships: List<AmityMembershipType>,
    private val isMuted: Boolean?,
    private val roles: AmityRoles,
    private val sortOption: AmityChannelMembershipSortOption?,
    pageSize: Int
) : TokenBoundaryCallback<AmityChannelMember>(pageSize) {

    /**
     * Called here rather than in the base class, because the base constructor runs before this
     * class's properties are assigned.
     */
    init {
        onFirstLoaded()
    }

    override fun loadPage(token: String?): Single<String> {
        // Memberships are sent as their apiKey values, and a null sortOption sends no sort. A
        // missing next token is emitted as "", which the base class takes as the end of paging.
        return ChannelMembershipRemoteDataStore().queryChannelMembers(
            channelId = channelId,
            roles = roles,
            memberships = memberships.map { it.apiKey },
            sortBy = sortOption?.apiKey,
            options = QueryOptionsRequestParams(limit = pageSize, token = token)
        )
            .flatMap { dto -> ChannelMembershipQueryPersister().persist(dto).andThen(io.reactivex.rxjava3.core.Single.just(dto.paging?.next ?: "")) }
            .toV2()
    }
}
