package com.elvivik.socialcloud.sdk.chat.message

import com.elvivik.socialcloud.sdk.core.AmityTags
import com.elvivik.socialcloud.sdk.core.mention.AmityMentioneeTarget
import com.google.gson.JsonObject

/**
 * Edits only data and tags. Mentionees and metadata are always null from this editor.
 */
class AmityCustomTextMessageEditor
internal constructor(
        messageId: String,
        private val data: JsonObject?,
        private val tags: AmityTags?
) : AmityMessageEditor(messageId) {

    /** Mentions are not supported by this editor. */
    override fun getMentionees(): List<AmityMentioneeTarget>? = null

    /** Metadata is not supported by this editor. */
    override fun getMetadata(): JsonObject? = null

    /**
     * Gets additional custom data associated with the message.
     *
     * @return A [JsonObject] representing the data.
     */
    override fun getData(): JsonObject? = data

    /**
     * Gets the tags associated with the message.
     *
     * @return A map of tags.
     */
    override fun getTags(): AmityTags? = tags

    // Fields left unset stay null and are passed to MessageUpdateUseCase as null.
    class Builder(private val messageId: String) {
        private var data: JsonObject? = null
        private var tags: AmityTags? = null

        fun data(data: JsonObject): Builder = apply { this.data = data }

        fun tags(tags: AmityTags): Builder = apply { this.tags = tags }

        /**
         * Never throws, because messageId comes from the constructor and every other field may be
         * null.
         */
        fun build(): AmityCustomTextMessageEditor = AmityCustomTextMessageEditor(messageId, data, tags)
    }
}
