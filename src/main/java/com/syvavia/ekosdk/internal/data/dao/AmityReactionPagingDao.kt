/*
 * Room paging of reactions for one reference and an optional reaction name.
 * getReactionPagingSource passes the reaction table, its key column, a ReactionKeyCreator, the
 * mediator nonce and a createdAt descending order to the inherited generateQueryStreamSQL. It then
 * runs the resulting query through queryPagingData, which Room implements.
 */
package com.syvavia.ekosdk.internal.data.dao

import androidx.paging.PagingSource
import androidx.room.Dao
import androidx.room.RawQuery
import androidx.sqlite.db.SimpleSQLiteQuery
import co.amity.rxremotemediator.AmityPagingDao
import com.elvivik.socialcloud.sdk.core.data.reaction.paging.ReactionMediator
import com.elvivik.socialcloud.sdk.core.reaction.ReactionReferenceType
import com.syvavia.ekosdk.internal.data.model.EkoReactionEntity
import com.syvavia.ekosdk.internal.keycreator.ReactionKeyCreator
import com.syvavia.ekosdk.internal.paging.DynamicQueryStreamPagingDao

@Dao
interface AmityReactionPagingDao : DynamicQueryStreamPagingDao<EkoReactionEntity> {

    /**
     * A raw query names no tables that Room can see, so observedEntities is what lets Room
     * invalidate the PagingSource when reaction rows change.
     */
    @RawQuery(observedEntities = [EkoReactionEntity::class])
    override fun queryPagingData(sqlQuery: SimpleSQLiteQuery): PagingSource<Int, EkoReactionEntity>

    /**
     * The reactions the ReactionMediator of the same arguments fetched, newest first.
     */
    fun getReactionPagingSource(referenceType: ReactionReferenceType, referenceId: String, reactionName: String?): PagingSource<Int, EkoReactionEntity> {
        // The table and column names are plain strings that are checked only at run time, so they
        // must match the reaction entity's schema.
        return queryPagingData(
            generateQueryStreamSQL(
                tableName = "reaction",
                primaryKeyColumnName = "reactionId",
                dynamicQueryStreamKeyCreator = ReactionKeyCreator(referenceType, referenceId, reactionName),
                nonce = ReactionMediator.NONCE,
                order = AmityPagingDao.Order.DESC,
                sortColumn = "createdAt"
            )
        )
    }
}
