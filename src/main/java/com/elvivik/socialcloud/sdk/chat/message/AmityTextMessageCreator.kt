/*
 * Describes a text message to send: the TEXT data type plus a JSON payload that holds the text.
 * Everything else comes from AmityMessageCreator. Its Builder needs channelId and text set by SDK
 * callers before build(), or the lateinit fields throw.
 */
package com.elvivik.socialcloud.sdk.chat.message

import com.elvivik.socialcloud.sdk.core.AmityTags
import com.google.gson.JsonObject

class AmityTextMessageCreator internal constructor(
    channelId: String,
    parentId: String?,
    tags: AmityTags,
    private val text: String
) : AmityMessageCreator(channelId, parentId, tags = tags) {

    override fun getDataType(): AmityMessage.DataType = AmityMessage.DataType.TEXT

    /**
     * A new JsonObject is built on each call; for example, text "hi" gives {"text":"hi"}.
     */
    override fun getData(): JsonObject = JsonObject().apply { addProperty("text", text) }

    class Builder {
        private lateinit var channelId: String
        private var parentId: String? = null
        private var tags: AmityTags = AmityTags()
        private lateinit var text: String

        internal fun channelId(channelId: String): Builder = apply { this.channelId = channelId }

        internal fun parentId(parentId: String?): Builder = apply { this.parentId = parentId }

        internal fun text(text: String): Builder = apply { this.text = text }

        fun tags(tags: AmityTags): Builder = apply { this.tags = tags }

        fun build(): AmityTextMessageCreator = AmityTextMessageCreator(channelId, parentId, tags, text)
    }
}
