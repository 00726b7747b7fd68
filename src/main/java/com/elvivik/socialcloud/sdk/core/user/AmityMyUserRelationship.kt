package com.elvivik.socialcloud.sdk.core.user

import com.elvivik.socialcloud.sdk.AmityCoreClient
import com.syvavia.core.utils.toV2
import com.syvavia.ekosdk.internal.usecase.user.AcceptFollowUseCase
import com.syvavia.ekosdk.internal.usecase.user.DeclineFollowUseCase
import com.syvavia.ekosdk.internal.usecase.user.MyFollowLiveObjectUseCase
import com.syvavia.ekosdk.internal.usecase.user.RemoveFollowerUseCase
import com.syvavia.ekosdk.internal.usecase.user.UnfollowUseCase

import io.reactivex.Completable
import io.reactivex.Flowable

/**
 * Manage the current user's follow relationship
 */
class AmityMyUserRelationship {
    /**
     * Accept a follow request from the user with the specified userId.
     * If accepted successfully, user becomes one of your followers
     * @return A Completable
     */
    fun accept(userId: String): Completable {
        // Each action creates a new use case per call and passes userId through unchanged.
        return AcceptFollowUseCase().execute(userId).toV2()
    }

    /**
     * Decline a follow request from the user with the specified userId.
     * @return A Completable
     */
    fun decline(userId: String): Completable {
        return DeclineFollowUseCase().execute(userId).toV2()
    }

    /**
     * Remove a follower from user with the specified userId.
     * @return A Completable
     */
    fun removeFollower(userId: String): Completable {
        return RemoveFollowerUseCase().execute(userId).toV2()
    }

    /**
     * Unfollow the user with the specified userId.
     * @return A Completable
     */
    fun unfollow(userId: String): Completable {
        return UnfollowUseCase().execute(userId).toV2()
    }

    /**
     * Create a query builder which returns a query to retrieve the current user's
     * followings.
     */
    fun getFollowings(): AmityMyFollowingsQuery.Builder {
        // Each call returns a new builder, so a status set for one query never carries over to
        // another.
        return AmityMyFollowingsQuery.Builder()
    }

    /**
     * Create a query builder which returns a query to retrieve the current user's
     * followers.
     */
    fun getFollowers(): AmityMyFollowersQuery.Builder {
        // Each call returns a new builder, so a status set for one query never carries over to
        // another.
        return AmityMyFollowersQuery.Builder()
    }

    /**
     * Observe the current user's follow info
     * @return Flowable of [AmityMyFollowInfo]
     */
    fun getFollowInfo(): Flowable<AmityMyFollowInfo> {
        // The user id is read once, when this method is called. A Flowable obtained before the
        // signed-in user changes keeps observing the earlier id.
        return MyFollowLiveObjectUseCase().execute(AmityCoreClient.getUserId())
            .toV2()
    }

}
