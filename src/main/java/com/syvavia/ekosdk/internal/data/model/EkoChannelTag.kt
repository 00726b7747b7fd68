/*
 * Room row of channel_tag pairing a channel id with one tag name; the pair is the key, so a tag is
 * stored once per channel.
 */
package com.syvavia.ekosdk.internal.data.model

import androidx.room.Entity

/**
 * One tag of a channel.
 */
@Entity(tableName = "channel_tag", primaryKeys = ["channelId", "tagName"])
class EkoChannelTag(
    var channelId: String = "",
    var tagName: String = ""
) {
    companion object {
        @JvmStatic
        fun create(channelId: String, tagName: String): EkoChannelTag = EkoChannelTag(channelId, tagName)
    }
}
