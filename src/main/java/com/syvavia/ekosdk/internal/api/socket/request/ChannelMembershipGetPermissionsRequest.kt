/*
 * Socket request for channel permissions, sent under channel.getPermissions with an optional
 * channel id.
 */
package com.syvavia.ekosdk.internal.api.socket.request

import com.elvivik.socialcloud.sdk.socket.model.SocketRequest

internal data class ChannelMembershipGetPermissionsRequest(
    var channelId: String? = null
) : SocketRequest {

    override fun method() = "channel.getPermissions"
}
