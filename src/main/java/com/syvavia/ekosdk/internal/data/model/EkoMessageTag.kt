/*
 * Room row of message_tag pairing a message id with one tag name; the pair is the key, so a tag is
 * stored once per message.
 */
package com.syvavia.ekosdk.internal.data.model

import androidx.room.Entity

/**
 * One tag of a message.
 */
@Entity(tableName = "message_tag", primaryKeys = ["messageId", "tagName"])
class EkoMessageTag(
    var messageId: String = "",
    var tagName: String = ""
) {
    companion object {
        @JvmStatic
        fun create(messageId: String, tagName: String): EkoMessageTag = EkoMessageTag(messageId, tagName)
    }
}
