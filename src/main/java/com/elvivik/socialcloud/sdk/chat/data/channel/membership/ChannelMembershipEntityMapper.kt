/*
 * Converts membership DTOs from the API into database entities, one entity per DTO, kept in the
 * same order.
 */
package com.elvivik.socialcloud.sdk.chat.data.channel.membership

import com.elvivik.socialcloud.sdk.common.EntityMapper
import com.syvavia.ekosdk.internal.api.dto.EkoChannelMembershipDto
import com.syvavia.ekosdk.internal.entity.ChannelMembershipEntity

class ChannelMembershipEntityMapper : EntityMapper<EkoChannelMembershipDto, ChannelMembershipEntity>() {

    override fun map(list: List<EkoChannelMembershipDto>): List<ChannelMembershipEntity> =
        list.map {
            map(it)
        }

    fun map(dto: EkoChannelMembershipDto): ChannelMembershipEntity {
        // The entity is keyed by channel id and user id, and the remaining fields are copied from
        // the DTO.
        return ChannelMembershipEntity.create(
            dto.channelId,
            dto.userId
        ).apply {
            // A DTO without a membership value is stored as "none" instead of null.
            membership = dto.membership ?: "none"
            isBanned = dto.isBanned
            isMuted = dto.isMuted
            readToSegment = dto.readToSegment
            lastMentionedSegment = dto.lastMentionedSegment
            createdAt = dto.createdAt
            updatedAt = dto.updatedAt
            roles = dto.roles
            permissions = dto.permissions
            createdAt = dto.createdAt
            updatedAt = dto.updatedAt
        }
    }
}
