/*
 * Builds a paging source over the cached channels that match a channel query.
 * getChannelPagingSource puts the query arguments and the current user's id into a
 * ChannelKeyCreator. It passes that key, ChannelMediator's nonce and a descending lastActivity
 * order to generateQueryStreamSQL. The resulting SQL then runs through the raw-query method
 * queryPagingData.
 */
package com.elvivik.socialcloud.sdk.chat.data.channel.paging

import androidx.paging.PagingSource
import androidx.room.Dao
import androidx.room.RawQuery
import androidx.sqlite.db.SimpleSQLiteQuery
import co.amity.rxremotemediator.AmityPagingDao
import com.elvivik.socialcloud.sdk.AmityCoreClient
import com.elvivik.socialcloud.sdk.chat.channel.AmityChannel
import com.elvivik.socialcloud.sdk.chat.channel.AmityChannelFilter
import com.elvivik.socialcloud.sdk.core.AmityTags
import com.syvavia.ekosdk.internal.EkoChannelEntity
import com.syvavia.ekosdk.internal.keycreator.ChannelKeyCreator
import com.syvavia.ekosdk.internal.paging.DynamicQueryStreamPagingDao

@Dao
interface ChannelPagingDao : DynamicQueryStreamPagingDao<EkoChannelEntity> {

    /**
     * observedEntities tells Room to invalidate the returned PagingSource whenever the channel
     * table changes, so writes cause fresh pages to load.
     */
    @RawQuery(observedEntities = [EkoChannelEntity::class])
    override fun queryPagingData(sqlQuery: SimpleSQLiteQuery): PagingSource<Int, EkoChannelEntity>

    /**
     * The channels the ChannelMediator of the same arguments fetched for the current user, the
     * most recently active first.
     */
    fun getChannelPagingSource(
        types: Set<@JvmWildcard AmityChannel.Type>,
        filter: AmityChannelFilter,
        includingTags: AmityTags,
        excludingTags: AmityTags,
        isDeleted: Boolean?
    ): PagingSource<Int, EkoChannelEntity> {
        // The user id is part of the key creator, so the same filter arguments for another user
        // give a different query key; the nonce must be the one ChannelMediator uses.
        return queryPagingData(
            generateQueryStreamSQL(
                tableName = "channel",
                primaryKeyColumnName = "channelId",
                dynamicQueryStreamKeyCreator = ChannelKeyCreator(
                    AmityCoreClient.getUserId(), types, filter, includingTags, excludingTags, isDeleted
                ),
                nonce = ChannelMediator.NONCE,
                order = AmityPagingDao.Order.DESC,
                sortColumn = "lastActivity"
            )
        )
    }
}
