/*
 * Holds a channel id and the ids of the users for an add-users call.
 */
package com.syvavia.ekosdk.internal.api.socket.request

data class ChannelAddUsersRequest(
        val channelId: String,
        val userIds: List<String>
)
