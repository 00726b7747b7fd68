/*
 * Builds and sends a request to create a post. A subclass supplies the data type, the text and, if
 * it has any, the files. post() gathers them into one create call and returns the new post as a
 * Single. composeData builds the JSON body and getAttachments turns the files into attachments.
 * The subclass's data type is sent only when isCustomDataType is true; otherwise the dataType
 * argument is null.
 */
package com.elvivik.socialcloud.sdk.social.feed

import com.elvivik.socialcloud.sdk.core.file.AmityFileInfo
import com.elvivik.socialcloud.sdk.core.mention.AmityMentioneeTarget
import com.syvavia.core.utils.toV2
import com.syvavia.ekosdk.internal.AmityPostAttachment
import com.syvavia.ekosdk.internal.usecase.post.CreatePostV4UseCase
import com.google.common.collect.FluentIterable
import com.google.gson.JsonObject
import io.reactivex.Single

abstract class AmityPostCreatorV4 internal constructor(
    private val targetType: String,
    private val targetId: String,
    private val metadata: JsonObject? = null,
    private val mentionees: List<AmityMentioneeTarget>? = null,
) {
    internal abstract val postDataType: AmityPost.DataType

    internal abstract val text: String?

    open val files: List<AmityFileInfo>?
        get() = null

    open val isCustomDataType: Boolean
        get() = false

    /**
     * composeData and getAttachments run as soon as post() is called, before anyone subscribes,
     * because Kotlin evaluates the arguments before execute receives them.
     */
    fun post(): Single<AmityPost> {
        return CreatePostV4UseCase().execute(
            targetType = targetType,
            targetId = targetId,
            data = composeData(),
            dataType = if (isCustomDataType) postDataType else null,
            attachments = getAttachments(),
            metadata = metadata,
            mentionees = mentionees,
        ).toV2()
    }

    /**
     * Gson's addProperty adds the "text" key even when text is null, with a JSON null value, so
     * the body always has that key unless a subclass overrides this.
     */
    open fun composeData(): JsonObject = JsonObject().apply { addProperty("text", text) }

    /**
     * Returns null rather than an empty list when files is null or empty, or when the apiKey is
     * not an attachment type. Otherwise each file becomes one attachment carrying the post's
     * apiKey, so three image files give three attachments with the same type key.
     */
    private fun getAttachments(): List<AmityPostAttachment>? =
        files?.takeIf { it.isNotEmpty() && AmityPost.DataType.isAttachmentType(postDataType.apiKey) }
            ?.let { attachedFiles ->
                FluentIterable.from(attachedFiles)
                    .transform { info -> AmityPostAttachment(info.fileId, postDataType.apiKey) }
                    .toList()
            }
}
