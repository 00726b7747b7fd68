package com.elvivik.socialcloud.sdk.chat.message

/**
 * Where a new message goes: the channel, and optionally the message it replies to.
 */
class AmityMessageCreateTargeter private constructor() {

    class Builder internal constructor() {
        private lateinit var channelId: String

        internal fun channelId(channelId: String): Builder = apply { this.channelId = channelId }

        fun parentId(parentId: String?): AmityMessageCreateTypeSelector = AmityMessageCreateTypeSelector(channelId, parentId)

        fun with(): AmityMessageCreateTypeSelector = AmityMessageCreateTypeSelector(channelId, null)
    }
}
