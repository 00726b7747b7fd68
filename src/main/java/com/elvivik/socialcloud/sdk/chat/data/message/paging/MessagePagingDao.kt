/*
 * Room DAO that turns a message filter into a PagingSource over the local message table.
 * getMessagePagingSource builds a MessageKeyCreator from the filters, passes it with the table,
 * key column, nonce and ordering to generateQueryStreamSQL, and runs the resulting query through
 * queryPagingData.
 */
package com.elvivik.socialcloud.sdk.chat.data.message.paging

import androidx.paging.PagingSource
import androidx.room.Dao
import androidx.room.RawQuery
import androidx.sqlite.db.SimpleSQLiteQuery
import co.amity.rxremotemediator.AmityPagingDao
import com.elvivik.socialcloud.sdk.core.AmityTags
import com.syvavia.ekosdk.internal.EkoMessageEntity
import com.syvavia.ekosdk.internal.paging.DynamicQueryStreamPagingDao

@Dao
internal interface MessagePagingDao : DynamicQueryStreamPagingDao<EkoMessageEntity> {

    /**
     * observedEntities tells Room to invalidate the returned PagingSource when EkoMessageEntity's
     * table changes, so the pager reloads with the new rows.
     */
    @RawQuery(observedEntities = [EkoMessageEntity::class])
    override fun queryPagingData(sqlQuery: SimpleSQLiteQuery): PagingSource<Int, EkoMessageEntity>


    fun getMessagePagingSource(
            channelId: String,
            isFilterByParentId: Boolean,
            parentId: String?,
            includingTags: AmityTags,
            excludingTags: AmityTags,
            isDeleted: Boolean?,
            stackFromEnd: Boolean,
            type: String?
    ): PagingSource<Int, EkoMessageEntity> {
        // The key creator and nonce 118 match the ones MessageMediator builds for the same
        // parameters; rows are sorted by channelSegment in ascending order, and messageId is named
        // as the primary key column.
        return queryPagingData(
                generateQueryStreamSQL(
                        tableName = "message",
                        primaryKeyColumnName = "messageId",
                        dynamicQueryStreamKeyCreator = MessageKeyCreator(
                                channelId = channelId,
                                isFilterByParentId = isFilterByParentId,
                                parentId = parentId,
                                includingTags = includingTags,
                                excludingTags = excludingTags,
                                isDeleted = isDeleted,
                                stackFromEnd = stackFromEnd,
                                type = type
                        ),
                        nonce = 118,
                        order = AmityPagingDao.Order.ASC,
                        sortColumn = "channelSegment",
                )
        )
    }

}
