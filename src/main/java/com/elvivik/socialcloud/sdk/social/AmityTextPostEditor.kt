/*
 * Text-post edits: the Builder gathers text, metadata and user mentions, and build() creates an
 * editor. The editor passes the post id, metadata and mentionees to PostEditor with null as the
 * last argument, and data supplies the text payload.
 */
package com.elvivik.socialcloud.sdk.social

import com.elvivik.socialcloud.sdk.core.mention.AmityMentioneeTarget
import com.elvivik.socialcloud.sdk.social.feed.PostEditor
import com.google.gson.JsonObject

/**
 * Edits a post's text; a null text clears it.
 */
class AmityTextPostEditor private constructor(
    postId: String,
    private val text: String?,
    metadata: JsonObject?,
    mentionees: List<AmityMentioneeTarget>?
) : PostEditor(postId, metadata, mentionees, null) {

    /**
     * Built anew on each read; Gson's addProperty stores a null text as a JSON null under "text".
     */
    override val data: JsonObject
        get() = JsonObject().apply { addProperty("text", text) }

    class Builder internal constructor(private val postId: String) {
        private var text: String? = null
        private var metadata: JsonObject? = null
        private var mentionees: List<AmityMentioneeTarget>? = null

        fun text(text: String?): Builder = apply { this.text = text }

        fun metadata(metadata: JsonObject): Builder = apply { this.metadata = metadata }

        /**
         * Replaces any earlier mention list with a single USER target that holds all the given
         * ids.
         */
        fun mentionUsers(userIds: List<String>): Builder =
            apply { this.mentionees = listOf(AmityMentioneeTarget.USER(userIds)) }

        fun build(): AmityTextPostEditor = AmityTextPostEditor(postId, text, metadata, mentionees)
    }
}
