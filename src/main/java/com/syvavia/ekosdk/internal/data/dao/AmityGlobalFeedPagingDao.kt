/*
 * Builds the Room paging source for global feed posts from SQL made by generateQueryStreamSQL. The
 * SQL is keyed by GlobalFeedMediator's key creator and nonce.
 */
package com.syvavia.ekosdk.internal.data.dao

import androidx.paging.PagingSource
import androidx.room.Dao
import androidx.room.RawQuery
import androidx.sqlite.db.SimpleSQLiteQuery
import co.amity.rxremotemediator.AmityPagingDao
import com.syvavia.ekosdk.internal.PostEntity
import com.syvavia.ekosdk.internal.paging.QueryStreamPagingDao
import com.syvavia.ekosdk.internal.repository.post.GlobalFeedMediator

/**
 * The global feed as the GlobalFeedMediator fetched it, in the server's order.
 */
@Dao
interface AmityGlobalFeedPagingDao : QueryStreamPagingDao<PostEntity> {

    /**
     * Listing PostEntity as observed lets Room invalidate the paging source whenever posts are
     * written.
     */
    @RawQuery(observedEntities = [PostEntity::class])
    override fun queryPagingData(sqlQuery: SimpleSQLiteQuery): PagingSource<Int, PostEntity>

    fun queryGlobalFeedPost(): PagingSource<Int, PostEntity> {
        // The order is ascending with no sortColumn given; the key creator and nonce are the only
        // feed-specific inputs.
        return queryPagingData(
            generateQueryStreamSQL(
                tableName = "post",
                primaryKeyColumnName = "postId",
                queryStreamKeyCreator = GlobalFeedMediator.KEY_CREATOR,
                nonce = GlobalFeedMediator.NONCE,
                order = AmityPagingDao.Order.ASC
            )
        )
    }
}
