/*
 * Forwards a new-message request to MessageRepository.createMessage unchanged and returns that
 * Completable as it is.
 */
package com.elvivik.socialcloud.sdk.chat.domain.message

import android.net.Uri
import com.elvivik.socialcloud.sdk.chat.data.message.MessageRepository
import com.elvivik.socialcloud.sdk.core.AmityTags
import com.elvivik.socialcloud.sdk.core.mention.AmityMentioneeTarget
import com.google.gson.JsonObject
import io.reactivex.rxjava3.core.Completable

internal class MessageCreateUseCase {

    /**
     * Here mentionees is non-null, while the local and remote data stores accept null; an empty
     * list means no mentionees.
     */
    fun execute(
        channelId: String,
        parentId: String?,
        fileUri: Uri?,
        dataType: String,
        data: JsonObject,
        tags: AmityTags,
        metadata: JsonObject?,
        mentionees: List<AmityMentioneeTarget>
    ): Completable =
        MessageRepository().createMessage(channelId, parentId, fileUri, dataType, data, tags, metadata, mentionees)
}
