/*
 * Body of the socket call that mutes the listed users of one channel; with the default period of
 * 0, it unmutes them instead.
 */
package com.syvavia.ekosdk.internal.api.socket.request

import com.elvivik.socialcloud.sdk.socket.model.SocketRequest

/**
 * mutePeriod is in milliseconds; 0 unmutes.
 */
internal data class ChannelSetMutedUsersRequest(
    var channelId: String? = null,
    var mutePeriod: Long = 0,
    var userIds: List<String>? = null
) : SocketRequest {
    override fun method(): String = "v3/channel.setMutedUsers"
}
