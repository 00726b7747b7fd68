package com.elvivik.socialcloud.sdk.chat.data.channel

import com.elvivik.socialcloud.sdk.chat.channel.AmityChannel

internal object ChannelHelper {

    /**
     * The api keys of the given channel types; an empty set means every type.
     */
    fun getChannelTypes(types: Set<AmityChannel.Type>): List<String> {
        return (if (types.isEmpty()) AmityChannel.Type.values().toSet() else types).map { it.apiKey }
    }
}
