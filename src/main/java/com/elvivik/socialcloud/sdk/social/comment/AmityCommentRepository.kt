package com.elvivik.socialcloud.sdk.social.comment

/**
 * Entry point for reading comments.
 */
class AmityCommentRepository internal constructor() {

    fun getComments(): AmityCommentQuery.Builder = AmityCommentQuery.Builder()
}
