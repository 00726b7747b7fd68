/*
 * Body of the socket call that mutes a whole channel; left at its default period, the request
 * unmutes it instead.
 */
package com.syvavia.ekosdk.internal.api.socket.request

import com.elvivik.socialcloud.sdk.socket.model.SocketRequest

/**
 * mutePeriod is in milliseconds; 0 unmutes.
 */
internal data class ChannelSetMutedRequest(
    var channelId: String? = null,
    var mutePeriod: Long = 0
) : SocketRequest {
    override fun method(): String = "v3/channel.setMuted"
}
