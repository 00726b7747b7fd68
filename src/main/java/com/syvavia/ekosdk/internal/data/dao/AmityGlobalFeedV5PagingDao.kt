/*
 * Builds the Room paging source for global feed posts loaded by CustomPostRankingMediator. It
 * passes that mediator's key creator and nonce into the SQL from generateQueryStreamSQL.
 */
package com.syvavia.ekosdk.internal.data.dao

import androidx.paging.PagingSource
import androidx.room.Dao
import androidx.room.RawQuery
import androidx.sqlite.db.SimpleSQLiteQuery
import co.amity.rxremotemediator.AmityPagingDao
import com.syvavia.ekosdk.internal.PostEntity
import com.syvavia.ekosdk.internal.paging.QueryStreamPagingDao
import com.syvavia.ekosdk.internal.repository.post.CustomPostRankingMediator

/**
 * The global feed as the CustomPostRankingMediator fetched it, in the server's order.
 */
@Dao
interface AmityGlobalFeedV5PagingDao : QueryStreamPagingDao<PostEntity> {

    /**
     * Room replaces the PagingSource with a new one when post rows change, because PostEntity is
     * observed.
     */
    @RawQuery(observedEntities = [PostEntity::class])
    override fun queryPagingData(sqlQuery: SimpleSQLiteQuery): PagingSource<Int, PostEntity>

    fun queryGlobalFeedPost(): PagingSource<Int, PostEntity> {
        // Matches AmityGlobalFeedPagingDao except for the mediator whose key creator and nonce are
        // passed.
        return queryPagingData(
            generateQueryStreamSQL(
                tableName = "post",
                primaryKeyColumnName = "postId",
                queryStreamKeyCreator = CustomPostRankingMediator.KEY_CREATOR,
                nonce = CustomPostRankingMediator.NONCE,
                order = AmityPagingDao.Order.ASC
            )
        )
    }
}
