/*
 * Each method starts a new builder for one kind of channel query, and types() returns that builder
 * with the given type list already set.
 */
package com.elvivik.socialcloud.sdk.chat.channel

/**
 * Picks which channels a query returns.
 */
class AmityChannelQueryBuilder internal constructor() {

    fun communityType(): AmityCommunityChannelQuery.Builder = AmityCommunityChannelQuery.Builder()

    fun liveType(): AmityBroadcastChannelQuery.Builder = AmityBroadcastChannelQuery.Builder()

    fun types(types: List<AmityChannel.Type>): AmityChannelQueryByTypes.Builder =
        AmityChannelQueryByTypes.Builder().types(types)
}
