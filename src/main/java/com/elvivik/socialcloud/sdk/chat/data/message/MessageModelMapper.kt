/*
 * Maps a cached message entity to the public AmityMessage field by field. The data type and sync
 * state are parsed from the entity, and mentionees go through LegacyMentioneeModelMapper. The
 * sender and the current user's reactions are not set here.
 */
package com.elvivik.socialcloud.sdk.chat.data.message

import com.elvivik.socialcloud.sdk.chat.message.AmityMessage
import com.elvivik.socialcloud.sdk.common.ModelMapper
import com.elvivik.socialcloud.sdk.core.data.mention.LegacyMentioneeModelMapper
import com.syvavia.ekosdk.internal.EkoMessageEntity

internal class MessageModelMapper : ModelMapper<EkoMessageEntity, AmityMessage>() {

    override fun map(entity: EkoMessageEntity): AmityMessage {
        // State.enumOf maps a null or unknown syncState to SYNCED. The result's user and
        // myReactions keep their defaults until MessageComposerUseCase fills them.
        return AmityMessage(
            messageId = entity.messageId,
            channelId = entity.channelId,
            userId = entity.userId,
            parentId = entity.parentId,
            fileId = entity.fileId,
            channelSegment = entity.channelSegment,
            childrenNumber = entity.childrenNumber,
            dataType = entity.getDataType(),
            data = entity.getRawData(),
            isDeleted = entity.isDeleted,
            readByCount = entity.readByCount,
            flagCount = entity.flagCount,
            tags = entity.tags,
            reactions = entity.reactions,
            reactionCount = entity.reactionCount,
            state = AmityMessage.State.enumOf(entity.syncState),
            metadata = entity.metadata,
            mentionees = LegacyMentioneeModelMapper().map(entity.mentionees),
            editedAt = entity.editedAt,
            createdAt = entity.createdAt,
            updatedAt = entity.updatedAt
        )
    }
}
