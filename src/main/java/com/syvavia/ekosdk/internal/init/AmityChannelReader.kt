package com.syvavia.ekosdk.internal.init

import java.util.Collections

/**
 * The channels the current user is reading now (between startReading and stopReading).
 */
internal object AmityChannelReader {

    private val readingChannelIds = Collections.synchronizedSet(mutableSetOf<String>())

    fun init() {
        readingChannelIds.clear()
    }

    fun startReading(channelId: String) {
        readingChannelIds.add(channelId)
    }

    fun stopReading(channelId: String) {
        readingChannelIds.remove(channelId)
    }

    fun isReading(channelId: String): Boolean = readingChannelIds.contains(channelId)
}
