package com.elvivik.socialcloud.sdk.chat.message

import android.net.Uri
import com.elvivik.socialcloud.sdk.core.AmityTags
import com.google.gson.JsonObject

/**
 * Creator for an audio message. The file at uri goes to the base class as fileUri, and getData
 * always sends an empty object.
 */
class AmityAudioMessageCreator
internal constructor(
        channelId: String,
        parentId: String?,
        tags: AmityTags,
        private val uri: Uri
) : AmityMessageCreator(channelId, parentId, tags = tags, fileUri = uri) {

    /** Data type is audio. */
    override fun getDataType(): AmityMessage.DataType = AmityMessage.DataType.AUDIO

    /** Audio messages carry no additional data, so an empty object is sent. */
    override fun getData(): JsonObject = JsonObject()

    // channelId and uri are lateinit, so build() throws UninitializedPropertyAccessException if
    // either was never set. AmityMessageCreateTypeSelector.audio sets both.
    class Builder {
        private lateinit var channelId: String
        private var parentId: String? = null
        private var tags: AmityTags = AmityTags()
        private lateinit var uri: Uri

        // Internal, so callers outside the module only get a builder through
        // AmityMessageCreateTypeSelector, with the channel and parent already set.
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

        fun build(): AmityAudioMessageCreator =
                AmityAudioMessageCreator(
                        channelId = channelId,
                        parentId = parentId,
                        tags = tags,
                        uri = uri
                )
    }
}
