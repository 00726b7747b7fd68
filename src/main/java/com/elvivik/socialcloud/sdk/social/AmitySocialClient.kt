/*
 * Factory for the social repositories: each function constructs a fresh community, feed, post or
 * comment repository on every call, so callers share no instance and may create one as often as
 * they need.
 */
package com.elvivik.socialcloud.sdk.social

import com.elvivik.socialcloud.sdk.social.comment.AmityCommentRepository
import com.elvivik.socialcloud.sdk.social.community.AmityCommunityRepository
import com.elvivik.socialcloud.sdk.social.feed.AmityFeedRepository
import com.elvivik.socialcloud.sdk.social.post.AmityPostRepository

/**
 * Entry point of the social features; every call returns a new, stateless repository.
 */
object AmitySocialClient {

    fun newCommunityRepository(): AmityCommunityRepository = AmityCommunityRepository()

    fun newFeedRepository(): AmityFeedRepository = AmityFeedRepository()

    fun newPostRepository(): AmityPostRepository = AmityPostRepository()

    fun newCommentRepository(): AmityCommentRepository = AmityCommentRepository()
}
