package com.syvavia.ekosdk.feed.review

import com.elvivik.socialcloud.sdk.social.data.post.PostRepository
import com.syvavia.core.utils.toV2
import io.reactivex.Completable

/**
 * A moderator's review of a post waiting in a community's review feed.
 */
class AmityPostReviewer internal constructor(private val postId: String) {

    fun approve(): Completable = PostRepository().approvePost(postId).toV2()

    fun decline(): Completable = PostRepository().declinePost(postId).toV2()
}
