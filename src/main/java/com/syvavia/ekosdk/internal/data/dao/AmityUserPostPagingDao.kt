/*
 * Room DAO that gives a paging source for one user's posts. It builds dynamic query-stream SQL
 * over the post table, passes it to the raw-query method, and sorts by createdAt in a direction
 * set by the sort option.
 */
package com.syvavia.ekosdk.internal.data.dao

import androidx.paging.PagingSource
import androidx.room.Dao
import androidx.room.RawQuery
import androidx.sqlite.db.SimpleSQLiteQuery

import co.amity.rxremotemediator.AmityPagingDao

import com.elvivik.socialcloud.sdk.social.feed.AmityPost
import com.elvivik.socialcloud.sdk.social.feed.AmityUserFeedSortOption
import com.syvavia.ekosdk.internal.PostEntity
import com.syvavia.ekosdk.internal.keycreator.UserPostKeyCreator
import com.syvavia.ekosdk.internal.paging.DynamicQueryStreamPagingDao

@Dao
internal interface AmityUserPostPagingDao : DynamicQueryStreamPagingDao<PostEntity> {

    /**
     * Room runs the prebuilt SQL as given. Listing PostEntity as observed makes the paging source
     * invalidate whenever the post table changes.
     */
    @RawQuery(observedEntities = [PostEntity::class])
    override fun queryPagingData(sqlQuery: SimpleSQLiteQuery): PagingSource<Int, PostEntity>

    /**
     * The key creator receives every filter argument, including a null includeDeleted.
     */
    fun getUserFeedPagingSource(userId: String, includeDeleted: Boolean?, sortBy: String, postTypes: List<AmityPost.DataType>): PagingSource<Int, PostEntity> =
        queryPagingData(
            generateQueryStreamSQL(
                tableName = "post",
                primaryKeyColumnName = "postId",
                additionalPrimaryKeys = emptyMap(),
                dynamicQueryStreamKeyCreator = UserPostKeyCreator(userId, sortBy, includeDeleted, postTypes),
                nonce = 105,
                order = if (AmityUserFeedSortOption.LAST_CREATED.apiKey == sortBy) AmityPagingDao.Order.DESC else AmityPagingDao.Order.ASC,
                sortColumn = "createdAt"
            )
        )
}
