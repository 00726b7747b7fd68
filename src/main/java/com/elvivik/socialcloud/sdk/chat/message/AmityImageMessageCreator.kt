package com.elvivik.socialcloud.sdk.chat.message

import android.net.Uri
import com.elvivik.socialcloud.sdk.core.AmityTags
import com.google.gson.JsonObject

class AmityImageMessageCreator
internal constructor(
    channelId: String,
    parentId: String?,
    tags: AmityTags,
    private val uri: Uri,
    private val caption: String?,
) : AmityMessageCreator(channelId, parentId, tags = tags, fileUri = uri) {

    /** Data type is image. */
    override fun getDataType(): AmityMessage.DataType = AmityMessage.DataType.IMAGE

    /**
     * Gets the caption associated with the image message, if any.
     *
     * @return The caption associated with the image message.
     */
    override fun getData(): JsonObject {
        // The "caption" key is always present here. A null caption is sent as {"caption":""},
        // while the file creator omits it.
        return JsonObject().apply { addProperty("caption", caption ?: "") }
    }

    // channelId and uri are lateinit, so build() throws UninitializedPropertyAccessException if
    // either is unset. AmityMessageCreateTypeSelector.image sets both.
    class Builder {
        private lateinit var channelId: String
        private var parentId: String? = null
        private var tags: AmityTags = AmityTags()
        private lateinit var uri: Uri
        private var caption: String? = null
        private var isFullImage = false

        internal fun channelId(channelId: String): Builder {
            this.channelId = channelId
            return this
        }

        internal fun parentId(parentId: String?): Builder {
            this.parentId = parentId
            return this
        }

        internal fun uri(uri: Uri): Builder {
            this.uri = uri
            return this
        }

        /**
         * Sets the tags associated with the message.
         *
         * @param tags A map of tags to associate with the message.
         * @return The builder instance.
         */
        fun tags(tags: AmityTags) = apply { this.tags = tags }

        /**
         * Sets the caption for the image.
         *
         * @param caption The caption text.
         * @return The builder instance for chaining.
         */
        fun caption(caption: String) = apply { this.caption = caption }

        /**
         * Sets the full image flag.
         *
         * @param isFullImage The full image flag.
         * @return The builder instance for chaining.
         */
        fun isFullImage(isFullImage: Boolean) = apply { this.isFullImage = isFullImage }

        /**
         * If caption(...) was never called, caption is null here and later becomes "" in getData.
         */
        fun build(): AmityImageMessageCreator =
                AmityImageMessageCreator(
                        channelId = channelId,
                        parentId = parentId,
                        tags = tags,
                        uri = uri,
                        caption = caption
                )
    }
}
