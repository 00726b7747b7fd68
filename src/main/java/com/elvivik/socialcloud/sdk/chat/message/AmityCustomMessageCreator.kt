package com.elvivik.socialcloud.sdk.chat.message

import com.elvivik.socialcloud.sdk.core.AmityTags
import com.google.gson.JsonObject

/**
 * Instances come only from Builder.build(), because the constructor is private. No fileUri is
 * passed, so send() hands null for it to the use case.
 */
class AmityCustomMessageCreator
private constructor(
        channelId: String,
        parentId: String?,
        tags: AmityTags,
        private val data: JsonObject
) : AmityMessageCreator(channelId, parentId, tags = tags) {

    /** Data type is custom. */
    override fun getDataType(): AmityMessage.DataType = AmityMessage.DataType.CUSTOM

    /**
     * Gets additional custom data associated with the message.
     *
     * @return A [JsonObject] representing the data.
     */
    override fun getData(): JsonObject = data

    // channelId and data are lateinit, so build() throws UninitializedPropertyAccessException if
    // either was never set. AmityMessageCreateTypeSelector.custom sets both before returning the
    // builder.
    class Builder {
        private lateinit var channelId: String
        private var parentId: String? = null
        private lateinit var data: JsonObject
        private var tags: AmityTags = AmityTags()

        internal fun channelId(channelId: String): Builder {
            this.channelId = channelId
            return this
        }

        internal fun parentId(parentId: String?): Builder {
            this.parentId = parentId
            return this
        }

        internal fun data(data: JsonObject): Builder {
            this.data = data
            return this
        }

        /**
         * Sets the tags associated with the message.
         *
         * @param tags A map of tags to associate with the message.
         * @return The builder instance.
         */
        fun tags(tags: AmityTags) = apply { this.tags = tags }

        fun build(): AmityCustomMessageCreator =
                AmityCustomMessageCreator(
                        channelId = channelId,
                        parentId = parentId,
                        tags = tags,
                        data = data
                )
    }
}
