package com.elvivik.socialcloud.sdk.chat.message

import android.net.Uri
import com.elvivik.socialcloud.sdk.core.AmityTags
import com.google.gson.JsonObject

class AmityFileMessageCreator
internal constructor(
        channelId: String,
        parentId: String?,
        tags: AmityTags,
        private val uri: Uri,
        private val caption: String?
) : AmityMessageCreator(channelId, parentId, tags = tags, fileUri = uri) {

    /** Data type is file. */
    override fun getDataType(): AmityMessage.DataType = AmityMessage.DataType.FILE

    /**
     * Gets the caption associated with the file message, if any.
     *
     * @return The caption associated with the file message.
     */
    override fun getData(): JsonObject {
        // A null or empty caption leaves the object as {}, so no "caption" key is sent. The
        // caption "hi" gives {"caption":"hi"}. The image creator differs: it always sends the key.
        return JsonObject().apply { if (!caption.isNullOrEmpty()) addProperty("caption", caption) }
    }

    // channelId and uri are lateinit, so build() throws UninitializedPropertyAccessException if
    // either is unset. caption is optional and stays null unless caption(...) is called.
    class Builder {
        private lateinit var channelId: String
        private var parentId: String? = null
        private var tags: AmityTags = AmityTags()
        private lateinit var uri: Uri
        private var caption: String? = null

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
         * Sets the caption for the file.
         *
         * @param caption The caption text.
         * @return The builder instance for chaining.
         */
        fun caption(caption: String) = apply { this.caption = caption }


        fun build(): AmityFileMessageCreator =
                AmityFileMessageCreator(
                        channelId = channelId,
                        parentId = parentId,
                        tags = tags,
                        uri = uri,
                        caption = caption
                )
    }
}
