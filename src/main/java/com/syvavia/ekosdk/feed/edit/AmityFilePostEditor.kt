/*
 * Builds an edit of a file post. The builder collects text, metadata, mentioned users and files.
 * build turns each file into an attachment tagged with the FILE data type's api key and hands
 * everything to PostEditor. The edit's data holds only the text, which is stored as a JSON null
 * when no text was set.
 */
package com.syvavia.ekosdk.feed.edit

import com.elvivik.socialcloud.sdk.core.mention.AmityMentioneeTarget
import com.elvivik.socialcloud.sdk.social.feed.AmityPost
import com.elvivik.socialcloud.sdk.social.feed.PostEditor
import com.google.gson.JsonObject
import com.syvavia.ekosdk.internal.AmityPostAttachment
import com.elvivik.socialcloud.sdk.core.AmityFile

/**
 * Edits a post's text and replaces its file attachments.
 */
class AmityFilePostEditor private constructor(
    postId: String,
    private val text: String?,
    metadata: JsonObject?,
    mentionees: List<AmityMentioneeTarget>?,
    attachments: List<AmityPostAttachment>
) : PostEditor(postId, metadata, mentionees, attachments) {

    override val data: JsonObject
        get() = JsonObject().apply { addProperty("text", text) }

    class Builder internal constructor(private val postId: String) : PostEditor.Builder(postId) {
        private var text: String? = null
        private var metadata: JsonObject? = null
        private var mentionees: List<AmityMentioneeTarget>? = null
        private var attachments: List<AmityFile> = emptyList()

        /**
         * Replaces any files set before rather than adding to them. The default is an empty list.
         */
        fun attachments(attachments: List<AmityFile>): Builder = apply { this.attachments = attachments }

        override fun text(text: String): Builder = apply { this.text = text }

        override fun metadata(metadata: JsonObject): Builder = apply { this.metadata = metadata }

        /**
         * Each call replaces earlier mentions with a single user target holding all given ids,
         * e.g. ["a", "b"] gives one USER target for both users.
         */
        override fun mentionUsers(userIds: List<String>): Builder =
            apply { this.mentionees = listOf(AmityMentioneeTarget.USER(userIds)) }

        /**
         * Only each file's id is carried into its attachment, paired with the FILE type key.
         */
        override fun build(): AmityFilePostEditor = AmityFilePostEditor(
            postId, text, metadata, mentionees,
            attachments.map { AmityPostAttachment(it.fileId, AmityPost.DataType.FILE.apiKey) }
        )
    }
}
