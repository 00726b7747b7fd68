/*
 * Supplies the follower list's endpoints and reactor source to FollowListMediator. It is keyed by
 * FollowerKeyCreator for the same user and filter.
 */
package com.syvavia.ekosdk.internal.repository.user

import com.elvivik.socialcloud.sdk.core.data.follow.FollowRemoteDataStore
import com.elvivik.socialcloud.sdk.core.data.follow.FollowRepository
import com.elvivik.socialcloud.sdk.core.user.AmityFollowRelationship
import com.elvivik.socialcloud.sdk.core.user.AmityFollowStatusFilter
import com.syvavia.core.utils.toV2
import com.syvavia.ekosdk.internal.keycreator.FollowerKeyCreator
import io.reactivex.Flowable

/**
 * Pages the followers of a user (the current user's own list when it is their id).
 */
internal class FollowerMediator(
    userId: String,
    filter: AmityFollowStatusFilter
) : FollowListMediator(userId, filter, FollowerKeyCreator(userId, filter)) {

    /**
     * Watches the latest follower of userId under filter, for the paging reactor.
     */
    override fun provideReactorPublisher(): Flowable<AmityFollowRelationship> =
        FollowRepository().getLatestFollower(userId, filter).toV2()

    /**
     * The own-list endpoint takes no user id; filter, limit and token pass through unchanged.
     */
    override fun FollowRemoteDataStore.mine(limit: Int?, token: String?) = getMyFollowers(filter, limit, token)

    /**
     * The other-user endpoint also needs userId to say whose followers to list.
     */
    override fun FollowRemoteDataStore.theirs(limit: Int?, token: String?) = getUserFollowers(userId, filter, limit, token)
}
