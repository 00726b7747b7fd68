/*
 * Turns a stored channel row into the public AmityChannel model, copying fields one by one.
 */
package com.elvivik.socialcloud.sdk.chat.data.channel

import com.elvivik.socialcloud.sdk.chat.channel.AmityChannel
import com.elvivik.socialcloud.sdk.common.ModelMapper
import com.syvavia.ekosdk.internal.EkoChannelEntity

internal class ChannelModelMapper : ModelMapper<EkoChannelEntity, AmityChannel>() {

    override fun map(entity: EkoChannelEntity): AmityChannel {
        // The literal 0, false and null arguments are the same for every channel, whatever the row
        // holds. createdAt and updatedAt are forced non-null with !!, so a row missing either one
        // throws here.
        return AmityChannel(
            entity.channelId,
            entity.displayName,
            entity.metadata,
            entity.messageCount,
            entity.isRateLimited,
            entity.isMuted,
            entity.lastActivity,
            entity.memberCount,
            entity.moderatorMemberCount,
            entity.tags,
            0,
            false,
            AmityChannel.Type.enumOf(entity.channelType),
            entity.avatarFileId,
            null,
            entity.isDeleted,
            entity.createdAt!!,
            entity.updatedAt!!
        )
    }
}
