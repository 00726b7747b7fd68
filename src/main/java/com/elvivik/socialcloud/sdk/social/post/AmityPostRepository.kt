/*
 * Gives post operations one entry point and holds no state. It reads a post as a Flowable and
 * deletes posts directly. It also hands out selectors and builders for querying, creating,
 * reviewing, reactions and comments, each created new per call so configurations never leak
 * between callers.
 */
package com.elvivik.socialcloud.sdk.social.post

import com.elvivik.socialcloud.sdk.core.reaction.AmityPostReactionQuery
import com.elvivik.socialcloud.sdk.social.AmitySocialClient
import com.elvivik.socialcloud.sdk.social.comment.AmityCommentQuery
import com.elvivik.socialcloud.sdk.social.feed.AmityPost
import com.elvivik.socialcloud.sdk.social.feed.AmityPostCreateTargetSelector
import com.syvavia.core.utils.toV2
import com.syvavia.ekosdk.feed.review.AmityPostReviewer
import com.syvavia.ekosdk.internal.usecase.post.PostDeleteUseCase
import com.syvavia.ekosdk.internal.usecase.post.PostLiveObjectUseCase
import io.reactivex.Completable
import io.reactivex.Flowable

class AmityPostRepository {

    /**
     * Builds a new use case on each call, so every call returns its own Flowable for that post id.
     */
    fun getPost(postId: String): Flowable<AmityPost> = PostLiveObjectUseCase().execute(postId).toV2()

    fun getPosts(): AmityPostQueryTargetSelector {
        return AmityPostQueryTargetSelector()
    }

    fun createPost(): AmityPostCreateTargetSelector {
        return AmityPostCreateTargetSelector()
    }

    /**
     * The one-argument form always does a soft delete, passing false for hardDelete.
     */
    fun deletePost(postId: String): Completable {
        return deletePost(postId, false)
    }

    fun deletePost(postId: String, hardDelete: Boolean): Completable {
        return PostDeleteUseCase().execute(postId, hardDelete).toV2()
    }

    fun reviewPost(postId: String): AmityPostReviewer {
        return AmityPostReviewer(postId)
    }

    fun getReactions(postId: String): AmityPostReactionQuery.Builder {
        return AmityPostReactionQuery.Builder(postId)
    }

    /**
     * Comments go through the comment repository's query builder, already narrowed to this post,
     * so the caller continues with that builder's options.
     */
    fun getComments(postId: String): AmityCommentQuery.Builder {
        return AmitySocialClient.newCommentRepository().getComments().post(postId)
    }

}
