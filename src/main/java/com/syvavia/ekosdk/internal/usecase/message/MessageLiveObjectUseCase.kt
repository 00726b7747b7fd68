/*
 * Plugs messages into the generic LiveObjectUseCase: it supplies MessageRepository as the
 * repository for EkoMessageEntity and AmityMessage, runs each model through
 * MessageComposerUseCase, and marks tombstones with the MESSAGE type.
 */
package com.syvavia.ekosdk.internal.usecase.message

import com.elvivik.socialcloud.sdk.chat.data.message.MessageRepository
import com.elvivik.socialcloud.sdk.chat.domain.message.MessageComposerUseCase
import com.elvivik.socialcloud.sdk.chat.message.AmityMessage
import com.syvavia.ekosdk.AmityObjectRepository
import com.syvavia.ekosdk.internal.EkoMessageEntity
import com.syvavia.ekosdk.internal.TombstoneModelType
import com.syvavia.ekosdk.internal.usecase.LiveObjectUseCase

internal class MessageLiveObjectUseCase: LiveObjectUseCase<EkoMessageEntity, AmityMessage>() {

    override fun createRepository(): AmityObjectRepository<EkoMessageEntity, AmityMessage> {
        // Returns a fresh repository on every call.
        return MessageRepository()
    }

    override fun composeModel(model: AmityMessage): AmityMessage {
        return MessageComposerUseCase().execute(model)
    }

    override fun tombstoneModelType(): TombstoneModelType {
        return TombstoneModelType.MESSAGE
    }

}
