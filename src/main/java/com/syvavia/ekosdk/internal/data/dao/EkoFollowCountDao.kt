/*
 * Room DAO over follow_count, one row per userId with follower, following and pending counts.
 * Besides the EkoObjectDao lookups it observes one user's row and sets each count on its own,
 * leaving the other two untouched.
 */
package com.syvavia.ekosdk.internal.data.dao

import androidx.room.Dao
import androidx.room.Query
import com.syvavia.ekosdk.internal.data.model.EkoFollowCountEntity
import io.reactivex.rxjava3.core.Flowable

@Dao
internal abstract class EkoFollowCountDao : EkoObjectDao<EkoFollowCountEntity>() {

    @Query("SELECT * FROM follow_count WHERE userId = :id LIMIT 1")
    abstract override fun getByIdNow(id: String): EkoFollowCountEntity?

    @Query("SELECT * FROM follow_count WHERE userId IN (:ids)")
    abstract override fun getByIdsNow(ids: List<String>): List<EkoFollowCountEntity>

    /**
     * Room emits this user's row again each time the follow_count table changes.
     */
    @Query("SELECT * FROM follow_count WHERE userId = :userId LIMIT 1")
    abstract fun getById(userId: String): Flowable<EkoFollowCountEntity>

    /**
     * An UPDATE with no row for the user changes nothing, so this cannot create a follow_count
     * row.
     */
    @Query("UPDATE follow_count SET followerCount = :followerCount WHERE userId = :userId")
    abstract fun updateFollowerCount(userId: String, followerCount: Int)

    @Query("UPDATE follow_count SET followingCount = :followingCount WHERE userId = :userId")
    abstract fun updateFollowingCount(userId: String, followingCount: Int)

    @Query("UPDATE follow_count SET pendingCount = :pendingCount WHERE userId = :userId")
    abstract fun updatePendingCount(userId: String, pendingCount: Int)

    @Query("DELETE FROM follow_count")
    abstract override fun deleteAll()
}
