/*
 * Fetches one page of a user's followers for TokenBoundaryCallback. It stores the users and follow
 * records the page returns, then emits the next token.
 */
package com.syvavia.ekosdk.internal.data.boundarycallback

import com.elvivik.socialcloud.sdk.AmityCoreClient
import com.elvivik.socialcloud.sdk.core.data.follow.FollowRemoteDataStore
import com.elvivik.socialcloud.sdk.core.user.AmityFollowRelationship
import com.elvivik.socialcloud.sdk.core.user.AmityFollowStatusFilter
import com.syvavia.core.utils.toV2
import com.syvavia.ekosdk.internal.api.mapper.EkoFollowListPersister
import com.syvavia.ekosdk.internal.api.mapper.EkoUserListPersister
import com.syvavia.ekosdk.internal.data.UserDatabase
import io.reactivex.Single

/**
 * Loads the followers of a user page by page into the cache.
 */
internal class FollowersBoundaryCallback(
    private val userId: String,
    private val filter: AmityFollowStatusFilter,
    pageSize: Int
) : TokenBoundaryCallback<AmityFollowRelationship>(pageSize) {

    init {
        onFirstLoaded()
    }

    override fun loadPage(token: String?): Single<String> {
        val remote = FollowRemoteDataStore()
        // Only the first request sends pageSize, for example 20; follow-up pages send null and the
        // token.
        val limit = if (token == null) pageSize else null
        // The signed-in user's followers come from a separate call that takes no userId.
        val request = if (userId == AmityCoreClient.getUserId()) {
            remote.getMyFollowers(filter, limit, token)
        } else {
            remote.getUserFollowers(userId, filter, limit, token)
        }
        return request.toV2().map { dto ->
            UserDatabase.get().runInTransaction {
                // Both lists are written in one Room transaction, so a failure in either rolls
                // back both.
                EkoUserListPersister.persist(dto.users)
                EkoFollowListPersister.persist(dto.follows)
            }
            // An empty or missing next token tells TokenBoundaryCallback there are no more pages.
            dto.paging?.next ?: ""
        }
    }
}
