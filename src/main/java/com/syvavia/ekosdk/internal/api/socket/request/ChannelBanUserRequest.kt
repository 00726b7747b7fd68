/*
 * Holds the user ids that a channel ban request targets.
 */
package com.syvavia.ekosdk.internal.api.socket.request

data class ChannelBanUserRequest(
        val userIds: List<String>
)
