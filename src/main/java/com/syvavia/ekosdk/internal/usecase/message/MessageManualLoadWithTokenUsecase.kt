/*
 * Loads a further page of a channel's messages identified by a paging token, matching the
 * first-page use case except that a token replaces the limit; the result is the repository's
 * CommentLoadResult in a Single.
 */
package com.syvavia.ekosdk.internal.usecase.message

import com.elvivik.socialcloud.sdk.chat.data.message.MessageRepository
import com.elvivik.socialcloud.sdk.chat.message.AmityMessage
import com.elvivik.socialcloud.sdk.core.AmityTags
import com.syvavia.ekosdk.internal.repository.comment.CommentLoadResult
import io.reactivex.rxjava3.core.Single

internal class MessageManualLoadWithTokenUsecase {

    fun execute(
        channelId: String,
        stackFromEnd: Boolean,
        parentId: String?,
        isFilterByParentId: Boolean,
        isDeleted: Boolean?,
        includingTags: AmityTags,
        excludingTags: AmityTags,
        type: AmityMessage.DataType?,
        token: String
    ): Single<CommentLoadResult> {
        // The type is reduced to its apiKey here, and a null type becomes null.
        return MessageRepository().loadMessages(
            channelId,
            stackFromEnd,
            parentId,
            isFilterByParentId,
            isDeleted,
            includingTags,
            excludingTags,
            type?.apiKey,
            token
        )
    }

}
