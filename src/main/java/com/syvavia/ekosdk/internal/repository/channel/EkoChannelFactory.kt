/*
 * Builds a paged data source of channels from the local channel table for the current user. The
 * constructor captures the filters. Each getDataSource call reads dataSourceEntity, which asks the
 * DAO for a fresh entity factory filtered by channel types, included and excluded tags, membership
 * and deletion state. It then maps each entity to AmityChannel through ChannelComposerFunction.
 */
package com.syvavia.ekosdk.internal.repository.channel

import androidx.paging.DataSource
import com.elvivik.socialcloud.sdk.AmityCoreClient
import com.elvivik.socialcloud.sdk.chat.channel.AmityChannel
import com.elvivik.socialcloud.sdk.chat.channel.AmityChannelFilter
import com.elvivik.socialcloud.sdk.chat.channel.AmityChannelSortOption
import com.elvivik.socialcloud.sdk.chat.data.channel.ChannelComposerFunction
import com.elvivik.socialcloud.sdk.core.AmityTags
import com.syvavia.ekosdk.internal.EkoChannelEntity
import com.syvavia.ekosdk.internal.data.UserDatabase

@Deprecated("To be removed with pagedlist")
class EkoChannelFactory(val isDeleted: Boolean?, types: Set<AmityChannel.Type>, filter: AmityChannelFilter, private val includingTags: AmityTags, private val excludingTags: AmityTags, val sortBy: AmityChannelSortOption) {
    private val channelDao = UserDatabase.get().channelDao()
    private val types = types
    /**
     * Only the membership setting of the filter is kept and passed to the query.
     */
    private val memberships = filter.memberships

    // An empty type set means all channel types
    val channelType: Array<String>
        get() = (if (types.isEmpty()) AmityChannel.Type.values().toSet() else types).map { it.apiKey }.toTypedArray()

    fun getDataSource(): DataSource.Factory<Int, AmityChannel> {
        return dataSourceEntity.map(ChannelComposerFunction())
    }

    /**
     * Because this is a getter, every access builds a new DAO factory using the user id read at
     * that moment.
     */
    private val dataSourceEntity: DataSource.Factory<Int, EkoChannelEntity>
        get() {
            return channelDao.getDataSource(
                AmityCoreClient.getUserId(),
                channelType,
                includingTags,
                excludingTags,
                memberships,
                isDeleted
            )
        }
}
