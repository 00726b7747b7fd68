/*
 * Body of the socket call that creates a comment: the caller supplies commentId itself, with the
 * reference type and id, while parentId, data, metadata and mentionees are optional.
 */
package com.syvavia.ekosdk.internal.api.socket.request

import com.elvivik.socialcloud.sdk.core.mention.AmityMentioneeTarget
import com.elvivik.socialcloud.sdk.socket.model.SocketRequest
import com.google.gson.JsonObject

internal data class CreateCommentRequest(
    var commentId: String,
    var referenceType: String,
    var referenceId: String,
    var parentId: String? = null,
    var data: JsonObject? = null,
    var metadata: JsonObject? = null,
    var mentionees: List<AmityMentioneeTarget>? = null
) : SocketRequest {
    override fun method(): String = "v3/comment.create"
}
