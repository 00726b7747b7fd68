/*
 * Wraps the local user database's follow tables: follow-status rows between a source and a target
 * user, and per-user follower, following and pending counts. The bulk saves return a deferred
 * Completable, while the single-field updates run at once on the calling thread. Readers return a
 * one-off entity, a Flowable to observe, or a PagingSource for paged lists filtered by follow
 * status.
 */
package com.elvivik.socialcloud.sdk.core.data.follow

import androidx.paging.PagingSource
import com.elvivik.socialcloud.sdk.core.user.AmityFollowStatus
import com.elvivik.socialcloud.sdk.core.user.AmityFollowStatusFilter
import com.syvavia.ekosdk.internal.data.UserDatabase
import com.syvavia.ekosdk.internal.data.model.EkoFollowCountEntity
import com.syvavia.ekosdk.internal.data.model.EkoUserFollowStatusEntity
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable

internal class FollowLocalDataStore {


    /**
     * Nothing is written until the returned Completable is subscribed, and the caller chooses the
     * scheduler.
     */
    fun saveFollow(follows : List<EkoUserFollowStatusEntity>): Completable {
        return Completable.fromAction {
            UserDatabase.get().followDao().save(follows)
        }
    }

    fun saveFollowCount(followCounts: List<EkoFollowCountEntity>): Completable {
        return Completable.fromAction {
            UserDatabase.get().followCountDao().save(followCounts)
        }
    }

    /**
     * Returns null when no count row exists for the user, unlike getFollowCountByIdNow, which
     * throws a NullPointerException in that case.
     */
    fun getFollowCount(userId: String): EkoFollowCountEntity? {
        return UserDatabase.get().followCountDao().getByIdNow(userId)
    }

    fun observeFollowCount(userId: String): Flowable<EkoFollowCountEntity> {
        return UserDatabase.get().followCountDao().getById(userId)
    }

    fun observeUserFollow(sourceUserId: String, targetUserId: String): Flowable<EkoUserFollowStatusEntity> {
        return UserDatabase.get().followDao().getUserFollowById(sourceUserId, targetUserId)
    }

    /**
     * The paging queries receive the whole filter, whereas getLatestFollowing and
     * getLatestFollower below pass only filter.statuses to the DAO.
     */
    fun getFollowingsPagingSource(userId: String, filter: AmityFollowStatusFilter): PagingSource<Int, EkoUserFollowStatusEntity> {
        return UserDatabase.get().followingPagingDao().getFollowingPagingSource(userId, filter)
    }

    fun getFollowersPagingSource(userId: String, filter: AmityFollowStatusFilter): PagingSource<Int, EkoUserFollowStatusEntity> {
        return UserDatabase.get().followingPagingDao().getFollowerPagingSource(userId, filter)
    }

    fun getLatestFollowing(userId: String, filter: AmityFollowStatusFilter): Flowable<EkoUserFollowStatusEntity> {
        return UserDatabase.get().followDao().getLatestFollowing(userId, filter.statuses)
    }

    fun getLatestFollower(userId: String, filter: AmityFollowStatusFilter): Flowable<EkoUserFollowStatusEntity> {
        return UserDatabase.get().followDao().getLatestFollower(userId, filter.statuses)
    }

    /**
     * Stores the status by its apiKey string, and the call runs synchronously on the caller's
     * thread.
     */
    fun updateFollower(userId : String, status : AmityFollowStatus) {
        return UserDatabase.get().followDao().updateFollower(userId, status.apiKey)
    }

    fun updateFollowing(userId : String, status : AmityFollowStatus) {
        return UserDatabase.get().followDao().updateFollowing(userId, status.apiKey)
    }

    fun getFollowCountByIdNow(userId: String): EkoFollowCountEntity {
        return UserDatabase.get().followCountDao().getByIdNow(userId)!!
    }

    fun updateFollowerCount(userId : String, followerCount: Int) {
        return UserDatabase.get().followCountDao().updateFollowerCount(userId, followerCount)
    }

    /**
     * Writes the given number, passed in as followerCount, into the pending count.
     */
    fun updatePendingCount(userId : String, followerCount: Int) {
        return UserDatabase.get().followCountDao().updatePendingCount(userId, followerCount)
    }

    fun updateFollowingCount(userId : String, followerCount: Int) {
        return UserDatabase.get().followCountDao().updateFollowingCount(userId, followerCount)
    }
}
