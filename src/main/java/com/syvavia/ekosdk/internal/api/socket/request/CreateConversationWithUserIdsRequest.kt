/*
 * Body of the socket call that starts a conversation with the listed users; isDistinct defaults to
 * true, so unless a caller turns it off the same member set asks for the same conversation.
 */
package com.syvavia.ekosdk.internal.api.socket.request

import com.elvivik.socialcloud.sdk.core.AmityTags
import com.elvivik.socialcloud.sdk.socket.model.SocketRequest
import com.google.gson.JsonObject

/**
 * isDistinct: the same member set always gives the same conversation.
 */
internal data class CreateConversationWithUserIdsRequest(
    var displayName: String? = null,
    var avatarFileId: String? = null,
    var userIds: List<String>? = null,
    var tags: AmityTags? = null,
    var metadata: JsonObject? = null,
    var isDistinct: Boolean = true
) : SocketRequest {
    override fun method(): String = "v3/channel.createConversation"
}
