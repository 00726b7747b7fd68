/*
 * Sends a message edit through MessageRepository.updateMessage and returns its Completable; data,
 * tags, metadata and mentionees are all nullable and are passed through unchanged, with nothing
 * checked or merged here.
 */
package com.syvavia.ekosdk.internal.usecase.message

import com.elvivik.socialcloud.sdk.chat.data.message.MessageRepository
import com.elvivik.socialcloud.sdk.core.AmityTags
import com.elvivik.socialcloud.sdk.core.mention.AmityMentioneeTarget
import com.google.gson.JsonObject
import io.reactivex.rxjava3.core.Completable

internal class MessageUpdateUseCase {

    fun execute(
        messageId: String,
        data: JsonObject?,
        tags: AmityTags?,
        metadata: JsonObject?,
        mentionees: List<AmityMentioneeTarget>?
    ): Completable {
        return MessageRepository().updateMessage(
            messageId,
            data,
            tags,
            metadata,
            mentionees
        )
    }
}
