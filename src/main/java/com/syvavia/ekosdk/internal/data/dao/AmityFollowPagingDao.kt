/*
 * Builds Room paging sources over the user_follow table for a user's followers or followings. Both
 * methods pass SQL from generateQueryStreamSQL to the one raw query, sorted by updatedAt
 * descending. They differ only in the key creator they use.
 */
package com.syvavia.ekosdk.internal.data.dao

import androidx.paging.PagingSource
import androidx.room.Dao
import androidx.room.RawQuery
import androidx.sqlite.db.SimpleSQLiteQuery
import co.amity.rxremotemediator.AmityPagingDao
import com.elvivik.socialcloud.sdk.core.user.AmityFollowStatusFilter
import com.syvavia.ekosdk.internal.data.model.EkoUserFollowStatusEntity
import com.syvavia.ekosdk.internal.keycreator.FollowerKeyCreator
import com.syvavia.ekosdk.internal.keycreator.FollowingKeyCreator
import com.syvavia.ekosdk.internal.paging.DynamicQueryStreamPagingDao

/**
 * Followers and followings of a user as their mediators fetched them, newest first.
 */
@Dao
interface AmityFollowPagingDao : DynamicQueryStreamPagingDao<EkoUserFollowStatusEntity> {

    /**
     * observedEntities makes Room invalidate the returned PagingSource when follow status rows
     * change, so the list refreshes as new pages are stored.
     */
    @RawQuery(observedEntities = [EkoUserFollowStatusEntity::class])
    override fun queryPagingData(sqlQuery: SimpleSQLiteQuery): PagingSource<Int, EkoUserFollowStatusEntity>

    /**
     * FollowerKeyCreator, built from userId and filter, is the only input that sets this query
     * apart from the followings one.
     */
    fun getFollowerPagingSource(userId: String, filter: AmityFollowStatusFilter): PagingSource<Int, EkoUserFollowStatusEntity> {
        return queryPagingData(
            generateQueryStreamSQL(
                tableName = "user_follow",
                primaryKeyColumnName = "id",
                dynamicQueryStreamKeyCreator = FollowerKeyCreator(userId, filter),
                nonce = EkoUserFollowStatusEntity.NONCE,
                order = AmityPagingDao.Order.DESC,
                sortColumn = "updatedAt"
            )
        )
    }

    /**
     * Same SQL as getFollowerPagingSource except for FollowingKeyCreator.
     */
    fun getFollowingPagingSource(userId: String, filter: AmityFollowStatusFilter): PagingSource<Int, EkoUserFollowStatusEntity> {
        return queryPagingData(
            generateQueryStreamSQL(
                tableName = "user_follow",
                primaryKeyColumnName = "id",
                dynamicQueryStreamKeyCreator = FollowingKeyCreator(userId, filter),
                nonce = EkoUserFollowStatusEntity.NONCE,
                order = AmityPagingDao.Order.DESC,
                sortColumn = "updatedAt"
            )
        )
    }
}
