/*
 * Body of the socket call that edits one message by messageId; data, tags, metadata and mentionees
 * are optional, and mentionees is untyped as in CreateMessageRequest.
 */
package com.syvavia.ekosdk.internal.api.socket.request

import com.elvivik.socialcloud.sdk.core.AmityTags
import com.elvivik.socialcloud.sdk.socket.model.SocketRequest
import com.google.gson.JsonObject

internal data class MessageUpdateDataRequest(
    var messageId: String,
    var data: JsonObject? = null,
    var tags: AmityTags? = null,
    var metadata: JsonObject? = null,
    var mentionees: Any? = null
) : SocketRequest {
    override fun method(): String = "v3/message.update"
}
