/*
 * Passes a post edit straight to PostRepository.editPost and returns its Completable unchanged; a
 * null metadata, mentionees or attachments is passed on as null.
 */
package com.elvivik.socialcloud.sdk.social.domain.post

import com.elvivik.socialcloud.sdk.core.mention.AmityMentioneeTarget
import com.elvivik.socialcloud.sdk.social.data.post.PostRepository
import com.google.gson.JsonObject
import com.syvavia.ekosdk.internal.AmityPostAttachment
import io.reactivex.rxjava3.core.Completable

class PostEditUseCase {

    fun execute(
        postId: String,
        data: JsonObject,
        metadata: JsonObject?,
        mentionees: List<AmityMentioneeTarget>?,
        attachments: List<AmityPostAttachment>?
    ): Completable = PostRepository().editPost(postId, data, metadata, mentionees, attachments)
}
