/*
 * Body of the socket call that sends a message; messageId, channelId and type are required, and
 * mentionees has type Any, so the compiler puts no limit on what goes there.
 */
package com.syvavia.ekosdk.internal.api.socket.request

import com.elvivik.socialcloud.sdk.core.AmityTags
import com.elvivik.socialcloud.sdk.socket.model.SocketRequest
import com.google.gson.JsonObject

internal data class CreateMessageRequest(
    var messageId: String,
    var parentId: String? = null,
    var channelId: String,
    var fileId: String? = null,
    var type: String,
    var data: JsonObject? = null,
    var tags: AmityTags? = null,
    var metadata: JsonObject? = null,
    var mentionees: Any? = null
) : SocketRequest {
    override fun method(): String = "v3/message.create"
}
