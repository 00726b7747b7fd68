package com.elvivik.socialcloud.sdk.chat.data.message.reaction

import com.elvivik.socialcloud.sdk.common.EntityMapper
import com.elvivik.socialcloud.sdk.core.data.reaction.ReactionRepository
import com.elvivik.socialcloud.sdk.core.reaction.ReactionReferenceType
import com.syvavia.ekosdk.internal.api.dto.EkoMessageDto
import com.syvavia.ekosdk.internal.data.model.EkoReactionEntity

internal class MessageReactionEntityMapper : EntityMapper<EkoMessageDto, EkoReactionEntity>() {

    /**
     * One entity per reaction of the current user, over all messages; messages without my
     * reactions add none.
     */
    override fun map(list: List<EkoMessageDto>): List<EkoReactionEntity> {
        return list.flatMap { message ->
            message.myReactions?.map {
                ReactionRepository().createMyReaction(ReactionReferenceType.MESSAGE, message.messageId, it)
            } ?: emptyList()
        }
    }
}
