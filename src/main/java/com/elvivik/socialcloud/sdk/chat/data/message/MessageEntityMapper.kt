/*
 * Copies a server message DTO into a local message entity field by field, one entity per DTO.
 */
package com.elvivik.socialcloud.sdk.chat.data.message

import com.elvivik.socialcloud.sdk.common.EntityMapper
import com.syvavia.ekosdk.internal.EkoMessageEntity
import com.syvavia.ekosdk.internal.api.dto.EkoMessageDto
import com.syvavia.ekosdk.internal.data.model.AmityReactionMap

internal class MessageEntityMapper : EntityMapper<EkoMessageDto, EkoMessageEntity>() {
    /**
     * The output keeps the size and order of the input list.
     */
    override fun map(list: List<EkoMessageDto>): List<EkoMessageEntity> {
        return list.map { map(it) }
    }

    fun map(dto: EkoMessageDto): EkoMessageEntity {
        return EkoMessageEntity().apply {
            messageId = dto.messageId
            channelId = dto.channelId
            userId = dto.userId
            parentId = dto.parentId
            fileId = dto.fileId
            type = dto.type
            channelSegment = dto.channelSegment
            childrenNumber = dto.childrenNumber
            data = dto.data
            isDeleted = dto.isDeleted
            readByCount = dto.readByCount
            flagCount = dto.flagCount
            tags = dto.tags
            reactionCount = dto.reactionCount
            // A missing reaction map becomes an empty AmityReactionMap, so the entity never stores
            // null reactions.
            reactions = dto.reactions ?: AmityReactionMap()
            createdAt = dto.createdAt
            updatedAt = dto.updatedAt
            editedAt = dto.editedAt
            metadata = dto.metadata
            // When the DTO has no mentionees, the entity keeps its default value instead of being
            // set to null.
            dto.mentionees?.let { mentionees = it }
        }
    }

}
