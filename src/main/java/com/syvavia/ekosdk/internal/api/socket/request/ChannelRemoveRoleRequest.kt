/*
 * Body of the socket call that takes one role from the listed users of one channel; every field
 * defaults to null.
 */
package com.syvavia.ekosdk.internal.api.socket.request

import com.elvivik.socialcloud.sdk.socket.model.SocketRequest

internal data class ChannelRemoveRoleRequest(
    var channelId: String? = null,
    var role: String? = null,
    var userIds: List<String>? = null
) : SocketRequest {
    override fun method(): String = "v3/channel.unassignRoleFromUsers"
}
