/*
 * Loads the first page of a channel's messages with a page size limit and returns the repository's
 * CommentLoadResult in a Single; it keeps no state and forwards every filter as given.
 */
package com.syvavia.ekosdk.internal.usecase.message

import com.elvivik.socialcloud.sdk.chat.data.message.MessageRepository
import com.elvivik.socialcloud.sdk.chat.message.AmityMessage
import com.elvivik.socialcloud.sdk.core.AmityTags
import com.syvavia.ekosdk.internal.repository.comment.CommentLoadResult
import io.reactivex.rxjava3.core.Single

internal class MessageManualFirstPageLoadUseCase {

    fun execute(
        channelId: String,
        stackFromEnd: Boolean,
        parentId: String?,
        isFilterByParentId: Boolean,
        isDeleted: Boolean?,
        includingTags: AmityTags,
        excludingTags: AmityTags,
        type: AmityMessage.DataType?,
        limit: Int
    ): Single<CommentLoadResult> {
        // Only the message type's apiKey is sent, so a null type passes null.
        return MessageRepository().loadFirstPageMessages(
            channelId,
            stackFromEnd,
            parentId,
            isFilterByParentId,
            isDeleted,
            includingTags,
            excludingTags,
            type?.apiKey,
            limit
        )
    }

}
