/*
 * Describes a video message to send. It carries the VIDEO data type, hands the video's Uri to
 * AmityMessageCreator as fileUri, and keeps an optional caption as JSON data. The Builder's
 * channelId and uri are lateinit, so build() throws unless SDK callers set both.
 */
package com.elvivik.socialcloud.sdk.chat.message

import android.net.Uri
import com.elvivik.socialcloud.sdk.core.AmityTags
import com.google.gson.JsonObject

class AmityVideoMessageCreator internal constructor(
    channelId: String,
    parentId: String?,
    tags: AmityTags,
    uri: Uri,
    private val caption: String?
) : AmityMessageCreator(channelId, parentId, tags = tags, fileUri = uri) {

    override fun getDataType(): AmityMessage.DataType = AmityMessage.DataType.VIDEO

    /**
     * With no caption the data is an empty object {}; with caption "trip" it is
     * {"caption":"trip"}.
     */
    override fun getData(): JsonObject = JsonObject().apply { caption?.let { addProperty("caption", it) } }

    class Builder {
        private lateinit var channelId: String
        private var parentId: String? = null
        private var tags: AmityTags = AmityTags()
        private lateinit var uri: Uri
        private var caption: String? = null

        internal fun channelId(channelId: String): Builder = apply { this.channelId = channelId }

        internal fun parentId(parentId: String?): Builder = apply { this.parentId = parentId }

        internal fun uri(uri: Uri): Builder = apply { this.uri = uri }

        fun caption(caption: String): Builder = apply { this.caption = caption }

        fun tags(tags: AmityTags): Builder = apply { this.tags = tags }

        fun build(): AmityVideoMessageCreator = AmityVideoMessageCreator(channelId, parentId, tags, uri, caption)
    }
}
