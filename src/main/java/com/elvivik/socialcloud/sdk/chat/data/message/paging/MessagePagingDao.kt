package com.elvivik.socialcloud.sdk.chat.data.message.paging

import androidx.paging.PagingSource
import androidx.sqlite.db.SimpleSQLiteQuery
import co.amity.rxremotemediator.AmityPagingDao
import com.elvivik.socialcloud.sdk.core.AmityTags
import com.syvavia.ekosdk.internal.EkoMessageEntity
import com.syvavia.ekosdk.internal.paging.DynamicQueryStreamPagingDao

internal interface MessagePagingDao : DynamicQueryStreamPagingDao<EkoMessageEntity> {

    override fun queryPagingData(sqlQuery: SimpleSQLiteQuery): PagingSource<Int, EkoMessageEntity>


    /**
     * Builds the local paging query from the same MessageKeyCreator as MessageMediator. Keep the
     * filters and pageSize 118 matching the mediator.
     */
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
                        pageSize = 118,
                        order = AmityPagingDao.Order.ASC,
                        primarySegmentColumnName = "channelSegment",
                )
        )
    }

}
