/*
 * Builds a text-only post. The builder takes the target and the text, and the creator it builds
 * reports TEXT as its data type.
 */
package com.elvivik.socialcloud.sdk.social.feed

import com.elvivik.socialcloud.sdk.core.mention.AmityMentioneeTarget
import com.google.gson.JsonObject

class AmityTextPostCreator private constructor(
    targetType: String,
    targetId: String,
    override val text: String?,
    metadata: JsonObject?,
    mentionees: List<AmityMentioneeTarget>?
) : AmityPostCreatorV4(targetType, targetId, metadata, mentionees) {

    override val postDataType: AmityPost.DataType
        get() = AmityPost.DataType.TEXT

    class Builder internal constructor(private val targetType: String, private val targetId: String) {
        private var text: String? = null

        fun text(text: String): Builder = apply { this.text = text }

        /**
         * If text() was never called, the text passed on is null. Metadata and mentionees are
         * always null from this builder.
         */
        fun build(): AmityTextPostCreator = AmityTextPostCreator(targetType, targetId, text, null, null)
    }
}
