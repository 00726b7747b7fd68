/*
 * Builds an image post. The builder collects the target, the images and an optional text. The
 * creator it builds reports IMAGE as its data type and exposes the images as its files.
 */
package com.elvivik.socialcloud.sdk.social.feed

import com.elvivik.socialcloud.sdk.core.file.AmityFileInfo
import com.elvivik.socialcloud.sdk.core.file.AmityImage
import com.elvivik.socialcloud.sdk.core.mention.AmityMentioneeTarget
import com.google.gson.JsonObject

/**
 * A post of uploaded images with an optional text; each image is sent as an attachment.
 */
class AmityImagePostCreator private constructor(
    targetType: String,
    targetId: String,
    private val images: List<AmityImage>,
    override val text: String?,
    metadata: JsonObject?,
    mentionees: List<AmityMentioneeTarget>?
) : AmityPostCreatorV4(targetType, targetId, metadata, mentionees) {

    override val postDataType: AmityPost.DataType
        get() = AmityPost.DataType.IMAGE

    /**
     * Compiles because AmityImage is an AmityFileInfo, and the read-only List is covariant, so the
     * images are returned as they are.
     */
    override val files: List<AmityFileInfo>
        get() = images

    class Builder internal constructor(
        private val targetType: String,
        private val targetId: String,
        private val images: List<AmityImage>
    ) {
        private var text: String? = null

        fun text(text: String): Builder = apply { this.text = text }

        /**
         * Metadata and mentionees are always null from this builder.
         */
        fun build(): AmityImagePostCreator =
            AmityImagePostCreator(targetType, targetId, images, text, null, null)
    }
}
