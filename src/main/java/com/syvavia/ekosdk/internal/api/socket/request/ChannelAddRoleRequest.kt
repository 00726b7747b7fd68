/*
 * Socket request sent as v3/channel.assignRoleToUsers, carrying a channel id, a role and user ids,
 * all optional.
 */
package com.syvavia.ekosdk.internal.api.socket.request

import com.elvivik.socialcloud.sdk.socket.model.SocketRequest

internal data class ChannelAddRoleRequest(
    var channelId: String? = null,
    var role: String? = null,
    var userIds: List<String>? = null
) : SocketRequest {
    override fun method(): String {
        return "v3/channel.assignRoleToUsers"
    }
}
