/*
 * Body of the v4 socket call that creates a post on the target named by targetType and targetId;
 * data is required and non-null, while attachments, dataType, metadata and mentionees default to
 * null, and mentionees is a typed list, unlike in the message requests.
 */
package com.syvavia.ekosdk.internal.api.socket.request

import com.elvivik.socialcloud.sdk.core.mention.AmityMentioneeTarget
import com.elvivik.socialcloud.sdk.socket.model.SocketRequest
import com.google.gson.JsonObject
import com.syvavia.ekosdk.internal.AmityPostAttachment

/**
 * dataType is sent only for custom posts; attachments carry the uploaded files.
 */
internal data class CreatePostV4Request(
    var targetType: String,
    var targetId: String,
    var data: JsonObject,
    var attachments: List<AmityPostAttachment>? = null,
    var dataType: String? = null,
    var metadata: JsonObject? = null,
    var mentionees: List<AmityMentioneeTarget>? = null
) : SocketRequest {
    override fun method(): String = "v4/post.create"
}
