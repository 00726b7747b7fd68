/*
 * Adapts a stored message entity into an AmityMessage for paging code.
 */
package com.elvivik.socialcloud.sdk.chat.data.message

import androidx.arch.core.util.Function

import com.elvivik.socialcloud.sdk.chat.domain.message.MessageComposerUseCase
import com.elvivik.socialcloud.sdk.chat.message.AmityMessage
import com.syvavia.ekosdk.internal.EkoMessageEntity

@Deprecated(message = "To be removed along with PagedList")
internal class MessageComposerFunction : Function<EkoMessageEntity, AmityMessage> {
    override fun apply(input: EkoMessageEntity): AmityMessage {
        // It maps the entity to a model first, then composes the public message from that model.
        return MessageComposerUseCase().execute(MessageModelMapper().map(input))
    }
}
