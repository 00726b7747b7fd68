/*
 * Body of the socket call that creates a channel; type is the only required field, so channelId,
 * name, tags, avatar, metadata and the initial userIds may all be left null.
 */
package com.syvavia.ekosdk.internal.api.socket.request

import com.elvivik.socialcloud.sdk.core.AmityTags
import com.elvivik.socialcloud.sdk.socket.model.SocketRequest
import com.google.gson.JsonObject

/**
 * type is the channel type's api key.
 */
internal data class CreateChannelRequest(
    var channelId: String? = null,
    var type: String,
    var displayName: String? = null,
    var tags: AmityTags? = null,
    var avatarFileId: String? = null,
    var metadata: JsonObject? = null,
    var userIds: List<String>? = null
) : SocketRequest {
    override fun method(): String = "v3/channel.create"
}
