/*
 * Room DAO over the feed table, keyed by feedId: the id lookups and deleteAll fill in the
 * EkoObjectDao contract, and getCommunityFeed observes one community's feed of a given type.
 */
package com.syvavia.ekosdk.internal.data.dao

import androidx.room.Dao
import androidx.room.Query
import com.syvavia.ekosdk.internal.entity.FeedEntity
import io.reactivex.rxjava3.core.Flowable

@Dao
internal abstract class EkoFeedDao : EkoObjectDao<FeedEntity>() {

    /**
     * Returns null when no row has that id.
     */
    @Query("SELECT * FROM feed WHERE feedId = :id LIMIT 1")
    abstract override fun getByIdNow(id: String): FeedEntity?

    @Query("SELECT * FROM feed WHERE feedId IN (:ids)")
    abstract override fun getByIdsNow(ids: List<String>): List<FeedEntity>

    /**
     * The community's feed of the given type.
     */
    @Query("SELECT * FROM feed WHERE targetType = 'community' AND targetId = :targetId AND feedType = :feedType LIMIT 1")
    abstract fun getCommunityFeed(targetId: String, feedType: String): Flowable<FeedEntity>

    @Query("DELETE FROM feed")
    abstract override fun deleteAll()
}
