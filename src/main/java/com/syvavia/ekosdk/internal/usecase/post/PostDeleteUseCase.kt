/*
 * Deletes a post via the post repository, forwarding the hardDelete flag unchanged.
 */
package com.syvavia.ekosdk.internal.usecase.post

import com.elvivik.socialcloud.sdk.social.data.post.PostRepository
import io.reactivex.rxjava3.core.Completable

class PostDeleteUseCase {

    fun execute(postId: String, hardDelete: Boolean): Completable = PostRepository().deletePost(postId, hardDelete)
}
