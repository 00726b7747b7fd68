/*
 * Sends message requests to the server through the MessageApi service that EkoApi provides and
 * hands back the server's responses as they are. Create and update first pack their arguments into
 * request objects. Get and delete pass the id straight through. queryMessages turns the SDK's tag
 * and paging options into the API's parameter names.
 */
package com.elvivik.socialcloud.sdk.chat.data.message

import com.elvivik.socialcloud.sdk.core.AmityTags
import com.elvivik.socialcloud.sdk.core.mention.AmityMentioneeTarget
import com.syvavia.ekosdk.internal.api.EkoApi
import com.syvavia.ekosdk.internal.api.dto.MessageQueryDto
import com.syvavia.ekosdk.internal.api.socket.request.CreateMessageRequest
import com.syvavia.ekosdk.internal.api.socket.request.MessageUpdateDataRequest
import com.google.gson.JsonObject
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single

/**
 * Thin pass-through to MessageApi; no caching or mapping.
 */
internal class MessageRemoteDataStore {

    /**
     * The caller chooses messageId and it travels in the request body along with the other fields.
     */
    fun createMessage(
        messageId: String,
        parentId: String?,
        channelId: String,
        fileId: String?,
        type: String,
        data: JsonObject,
        tags: AmityTags,
        metadata: JsonObject?,
        mentionees: List<AmityMentioneeTarget>?
    ): Single<MessageQueryDto> {
        val request = CreateMessageRequest(
            messageId = messageId,
            parentId = parentId,
            channelId = channelId,
            fileId = fileId,
            type = type,
            data = data,
            tags = tags,
            metadata = metadata,
            mentionees = mentionees
        )
        return EkoApi.get<MessageApi>().createMessage(request)
    }

    fun getMessage(messageId: String): Single<MessageQueryDto> {
        return EkoApi.get<MessageApi>().getMessage(messageId)
    }

    /**
     * Unlike createMessage, every content field is nullable here, so one call may carry any subset
     * of them.
     */
    fun updateMessage(
        messageId: String,
        data: JsonObject?,
        tags: AmityTags?,
        metadata: JsonObject?,
        mentionees: List<AmityMentioneeTarget>?
    ): Single<MessageQueryDto> {
        val request = MessageUpdateDataRequest(
            messageId = messageId,
            data = data,
            tags = tags,
            metadata = metadata,
            mentionees = mentionees
        )
        // messageId is given both as the API call's own argument and inside the request body.
        return EkoApi.get<MessageApi>().updateMessage(messageId, request)
    }

    /**
     * Only success or failure reaches the caller.
     */
    fun deleteMessage(messageId: String): Completable {
        return EkoApi.get<MessageApi>().deleteMessage(messageId).ignoreElement()
    }

    /**
     * limit counts from the start of the list, limitStartFromEnd from its end; childrenLimit is
     * the page size asked for when paging from the start.
     */
    fun queryMessages(
        channelId: String,
        isFilterByParentId: Boolean,
        parentId: String?,
        isDeleted: Boolean?,
        includingTags: AmityTags,
        excludingTags: AmityTags,
        messageType: String?,
        skip: Int? = null,
        limit: Int? = null,
        childrenLimit: Int? = null,
        limitStartFromEnd: Int? = null,
        type: String? = null,
        token: String? = null
    ): Single<MessageQueryDto> {
        // Empty tag lists are passed as null. first is childrenLimit only when limitStartFromEnd
        // is null, so first and last are never both set. For example, childrenLimit 20 alone sends
        // first=20, last=null; adding limitStartFromEnd 10 sends first=null, last=10.
        return EkoApi.get<MessageApi>().queryMessages(
            channelId = channelId,
            filterByParentId = isFilterByParentId,
            parentId = parentId,
            isDeleted = isDeleted,
            tags = includingTags.takeIf { it.isNotEmpty() },
            excludeTags = excludingTags.takeIf { it.isNotEmpty() },
            dataType = messageType,
            skip = skip,
            limit = limit,
            first = if (limitStartFromEnd == null) childrenLimit else null,
            last = limitStartFromEnd,
            type = type,
            token = token
        )
    }
}
