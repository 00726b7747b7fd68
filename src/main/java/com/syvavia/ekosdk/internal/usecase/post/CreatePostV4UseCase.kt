/*
 * Turns the post id emitted by createPostV4 into a full AmityPost through a local lookup, failing
 * with ITEM_NOT_FOUND when the store holds no such post.
 */
package com.syvavia.ekosdk.internal.usecase.post

import com.elvivik.socialcloud.sdk.core.error.AmityError
import com.elvivik.socialcloud.sdk.core.error.AmityException
import com.elvivik.socialcloud.sdk.core.mention.AmityMentioneeTarget
import com.elvivik.socialcloud.sdk.social.data.post.PostLocalDataStore
import com.elvivik.socialcloud.sdk.social.data.post.PostRepository
import com.elvivik.socialcloud.sdk.social.feed.AmityPost
import com.google.gson.JsonObject
import com.syvavia.ekosdk.internal.AmityPostAttachment
import com.syvavia.ekosdk.internal.repository.post.helper.PostComposerFunction
import io.reactivex.rxjava3.core.Single

/**
 * Creates the post, then reads the stored post back with its author and attachments.
 */
class CreatePostV4UseCase {

    /**
     * dataType, attachments, metadata and mentionees may be null and are passed on unchanged,
     * while data and the target fields are required. The lookup runs inside map, so the thrown
     * AmityException becomes the Single's error instead of escaping to the caller.
     */
    fun execute(
        targetType: String,
        targetId: String,
        data: JsonObject,
        dataType: AmityPost.DataType?,
        attachments: List<AmityPostAttachment>?,
        metadata: JsonObject?,
        mentionees: List<AmityMentioneeTarget>?
    ): Single<AmityPost> =
        PostRepository()
            .createPostV4(targetType, targetId, data, attachments, dataType, metadata, mentionees)
            .map { postId ->
                PostLocalDataStore().getPost(postId)?.let { PostComposerFunction().apply(it) }
                    ?: throw AmityException.create("item not found", null, AmityError.ITEM_NOT_FOUND)
            }
}
