/*
 * Body of the v4 socket call that edits a post; data is required, the rest optional, and unlike
 * the other update bodies it carries no id field.
 */
package com.syvavia.ekosdk.internal.api.socket.request

import com.elvivik.socialcloud.sdk.core.mention.AmityMentioneeTarget
import com.elvivik.socialcloud.sdk.socket.model.SocketRequest
import com.google.gson.JsonObject
import com.syvavia.ekosdk.internal.AmityPostAttachment

internal data class PostUpdateRequest(
    var data: JsonObject,
    var metadata: JsonObject? = null,
    var mentionees: List<AmityMentioneeTarget>? = null,
    var attachments: List<AmityPostAttachment>? = null
) : SocketRequest {
    override fun method(): String = "v4/post.update"
}
