/*
 * Room DAO that reads the stored members of one sorted channel member query as a PagingSource. The
 * helper method builds the SQL with generateQueryStreamSQL from the same key fields
 * ChannelMembershipMediator uses. It then passes that SQL to queryPagingData, which Room
 * implements.
 */
package com.elvivik.socialcloud.sdk.chat.data.channel.membership.paging

import androidx.paging.PagingSource
import androidx.room.Dao
import androidx.room.RawQuery
import androidx.sqlite.db.SimpleSQLiteQuery
import co.amity.rxremotemediator.AmityPagingDao
import com.elvivik.socialcloud.sdk.chat.channel.AmityChannelMembershipSortOption
import com.elvivik.socialcloud.sdk.core.permission.AmityRoles
import com.elvivik.socialcloud.sdk.core.user.AmityMembershipType
import com.syvavia.ekosdk.internal.entity.ChannelMembershipEntity
import com.syvavia.ekosdk.internal.keycreator.ChannelMembershipKeyCreator
import com.syvavia.ekosdk.internal.paging.DynamicQueryStreamPagingDao

@Dao
interface ChannelMembershipPagingDao : DynamicQueryStreamPagingDao<ChannelMembershipEntity> {

    /**
     * observedEntities makes Room invalidate the PagingSource whenever channel_membership changes,
     * so rows stored later reach the list.
     */
    @RawQuery(observedEntities = [ChannelMembershipEntity::class])
    override fun queryPagingData(sqlQuery: SimpleSQLiteQuery): PagingSource<Int, ChannelMembershipEntity>

    /**
     * The members the ChannelMembershipMediator of the same arguments fetched; LAST_CREATED lists
     * the newest first, otherwise the oldest.
     */
    fun getChannelMembershipPagingSource(
        channelId: String,
        memberships: List<AmityMembershipType>,
        isMuted: Boolean?,
        roles: AmityRoles,
        sortOption: AmityChannelMembershipSortOption?
    ): PagingSource<Int, ChannelMembershipEntity> {
        // Rows are ordered by createdAt: LAST_CREATED gives DESC, while FIRST_CREATED and a null
        // option both give ASC. The sort's apiKey also goes into the key creator, as
        // ChannelMembershipMediator does with sortBy.
        return queryPagingData(
            generateQueryStreamSQL(
                tableName = "channel_membership",
                primaryKeyColumnName = "id",
                dynamicQueryStreamKeyCreator = ChannelMembershipKeyCreator(channelId, memberships, isMuted, roles, sortOption?.apiKey),
                nonce = ChannelMembershipMediator.NONCE,
                order = if (sortOption == AmityChannelMembershipSortOption.LAST_CREATED) AmityPagingDao.Order.DESC else AmityPagingDao.Order.ASC,
                sortColumn = "createdAt"
            )
        )
    }
}
