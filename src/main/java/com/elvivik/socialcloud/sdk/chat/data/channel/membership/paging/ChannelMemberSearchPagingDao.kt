/*
 * Room DAO that reads the stored channel members of one keyword search as a PagingSource. The
 * helper method builds the SQL with generateQueryStreamSQL over the channel_membership table and
 * hands it to queryPagingData, which Room implements. The search pages come from that table, not
 * straight from the network.
 */
package com.elvivik.socialcloud.sdk.chat.data.channel.membership.paging

import androidx.paging.PagingSource
import androidx.room.Dao
import androidx.room.RawQuery
import androidx.sqlite.db.SimpleSQLiteQuery
import co.amity.rxremotemediator.AmityPagingDao
import com.elvivik.socialcloud.sdk.core.permission.AmityRoles
import com.elvivik.socialcloud.sdk.core.user.AmityMembershipType
import com.syvavia.ekosdk.internal.entity.ChannelMembershipEntity
import com.syvavia.ekosdk.internal.keycreator.ChannelMembershipKeyCreator
import com.syvavia.ekosdk.internal.paging.DynamicQueryStreamPagingDao

@Dao
interface ChannelMemberSearchPagingDao : DynamicQueryStreamPagingDao<ChannelMembershipEntity> {

    /**
     * observedEntities makes Room invalidate the PagingSource whenever channel_membership changes,
     * so rows stored later reach the list.
     */
    @RawQuery(observedEntities = [ChannelMembershipEntity::class])
    override fun queryPagingData(sqlQuery: SimpleSQLiteQuery): PagingSource<Int, ChannelMembershipEntity>

    /**
     * The members matching keyword that the ChannelMemberSearchMediator of the same arguments
     * fetched, in the server's order.
     */
    fun getChannelMembershipPagingSource(
        channelId: String,
        keyword: String,
        memberships: List<AmityMembershipType>,
        isMuted: Boolean?,
        roles: AmityRoles
    ): PagingSource<Int, ChannelMembershipEntity> {
        // The key creator gets keyword by name and no sortBy, mirroring
        // ChannelMemberSearchMediator, which passes a null sortBy. Unlike
        // ChannelMembershipPagingDao, no sortColumn is given here, only ASC order.
        return queryPagingData(
            generateQueryStreamSQL(
                tableName = "channel_membership",
                primaryKeyColumnName = "id",
                dynamicQueryStreamKeyCreator = ChannelMembershipKeyCreator(channelId, memberships, isMuted, roles, keyword = keyword),
                nonce = ChannelMemberSearchMediator.NONCE,
                order = AmityPagingDao.Order.ASC
            )
        )
    }
}
