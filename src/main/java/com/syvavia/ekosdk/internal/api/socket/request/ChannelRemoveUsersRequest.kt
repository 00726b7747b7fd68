/*
 * Body of the socket call that removes the listed users from one channel; both fields may be left
 * null.
 */
package com.syvavia.ekosdk.internal.api.socket.request

import com.elvivik.socialcloud.sdk.socket.model.SocketRequest

internal data class ChannelRemoveUsersRequest(
    var channelId: String? = null,
    var userIds: List<String>? = null
) : SocketRequest {
    override fun method(): String = "v3/channel.removeUsers"
}
