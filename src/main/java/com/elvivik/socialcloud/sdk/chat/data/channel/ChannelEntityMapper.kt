/*
 * Turns channel DTOs from the server into EkoChannelEntity objects, one per DTO, keeping the input
 * order.
 */
package com.elvivik.socialcloud.sdk.chat.data.channel

import com.elvivik.socialcloud.sdk.common.EntityMapper
import com.syvavia.ekosdk.internal.EkoChannelEntity
import com.syvavia.ekosdk.internal.api.dto.EkoChannelDto

internal class ChannelEntityMapper : EntityMapper<EkoChannelDto, EkoChannelEntity>() {

    /**
     * Field-by-field copy, one entity per DTO in input order. Counts and flags the response leaves
     * out keep the entity defaults.
     */
    override fun map(list: List<EkoChannelDto>): List<EkoChannelEntity> {
        // A fresh entity is made for each DTO, so nothing from a previously stored row is merged
        // in.
        return list.map { dto ->
            EkoChannelEntity().apply {
                channelId = dto.channelId
                channelType = dto.type
                displayName = dto.displayName
                avatarFileId = dto.avatarFileId
                metadata = dto.metadata
                // Nullable fields are copied only when present, so a missing tags list, count or
                // flag keeps whatever EkoChannelEntity() starts with instead of becoming null.
                dto.tags?.let { tags = it }
                dto.messageCount?.let { messageCount = it }
                dto.memberCount?.let { memberCount = it }
                dto.moderatorMemberCount?.let { moderatorMemberCount = it }
                dto.isRateLimited?.let { isRateLimited = it }
                dto.isMuted?.let { isMuted = it }
                dto.isDeleted?.let { isDeleted = it }
                dto.lastActivity?.let { lastActivity = it }
                // The timestamps, like the id, type, name, avatar and metadata above, are copied
                // as they are, without the presence check used for tags and counts.
                createdAt = dto.createdAt
                updatedAt = dto.updatedAt
            }
        }
    }
}
