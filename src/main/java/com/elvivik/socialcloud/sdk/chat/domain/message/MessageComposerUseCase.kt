/*
 * Changes the given message in place and returns it. The sender comes from UserRepository and
 * myReactions from ReactionRepository for MESSAGE references, replacing whatever either field
 * held.
 */
package com.elvivik.socialcloud.sdk.chat.domain.message

import com.elvivik.socialcloud.sdk.chat.message.AmityMessage
import com.elvivik.socialcloud.sdk.core.data.user.UserRepository
import com.elvivik.socialcloud.sdk.core.reaction.ReactionReferenceType
import com.elvivik.socialcloud.sdk.core.data.reaction.ReactionRepository

/**
 * Attaches the cached sender and the current user's reactions to a message.
 */
internal class MessageComposerUseCase {

    fun execute(message: AmityMessage): AmityMessage {
        message.user = UserRepository().getUser(message.userId)
        message.myReactions = ReactionRepository().getMyReactions(ReactionReferenceType.MESSAGE, message.messageId)
        return message
    }
}
