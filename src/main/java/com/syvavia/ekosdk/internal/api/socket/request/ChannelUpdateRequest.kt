/*
 * Body of the socket call that edits one channel; channelId is required, while display name, tags,
 * metadata and avatar file id are optional with null defaults.
 */
package com.syvavia.ekosdk.internal.api.socket.request

import com.elvivik.socialcloud.sdk.core.AmityTags
import com.elvivik.socialcloud.sdk.socket.model.SocketRequest
import com.google.gson.JsonObject

internal data class ChannelUpdateRequest(
    var channelId: String,
    var displayName: String? = null,
    var tags: AmityTags? = null,
    var metadata: JsonObject? = null,
    var avatarFileId: String? = null
) : SocketRequest {
    override fun method(): String = "v3/channel.update"
}
