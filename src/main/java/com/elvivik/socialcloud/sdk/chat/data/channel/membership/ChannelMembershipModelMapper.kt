/*
 * Turns a stored membership entity into the public channel member model, copying ids, mute and ban
 * flags, roles and permissions.
 */
package com.elvivik.socialcloud.sdk.chat.data.channel.membership

import com.elvivik.socialcloud.sdk.chat.channel.AmityChannelMember
import com.elvivik.socialcloud.sdk.common.ModelMapper
import com.syvavia.ekosdk.internal.entity.ChannelMembershipEntity

class ChannelMembershipModelMapper : ModelMapper<ChannelMembershipEntity, AmityChannelMember>() {

    override fun map(entity: ChannelMembershipEntity): AmityChannelMember {
        return AmityChannelMember(
            entity.userId,
            entity.channelId,
            entity.isMuted,
            entity.isBanned,
            entity.roles,
            entity.permissions,
            entity.createdAt!!,
            entity.updatedAt!!
        )
    }
}
