/*
 * Base for editing a post. A subclass provides the JSON data, and apply() sends it in one edit
 * call together with the post id, metadata, mentionees and attachments fixed at construction,
 * returning a Completable. The nested Builder declares the setters every concrete editor builder
 * must implement.
 */
package com.elvivik.socialcloud.sdk.social.feed

import com.elvivik.socialcloud.sdk.core.mention.AmityMentioneeTarget
import com.elvivik.socialcloud.sdk.social.domain.post.PostEditUseCase
import com.syvavia.core.utils.toV2
import com.syvavia.ekosdk.internal.AmityPostAttachment
import com.google.gson.JsonObject
import io.reactivex.Completable

abstract class PostEditor(
    private val postId: String,
    private val metadata: JsonObject?,
    private val mentionees: List<AmityMentioneeTarget>?,
    private val attachments: List<AmityPostAttachment>?
) {

    /**
     * Read each time apply() runs, so a subclass that computes it on access sends its current
     * value.
     */
    internal abstract val data: JsonObject

    fun apply(): Completable =
        PostEditUseCase().execute(postId, data, metadata, mentionees, attachments).toV2()

    abstract class Builder constructor(private val postId: String) {
        abstract fun build(): PostEditor

        abstract fun metadata(metadata: JsonObject): Builder

        abstract fun text(text: String): Builder

        abstract fun mentionUsers(userIds: List<String>): Builder
    }
}
