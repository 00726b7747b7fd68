package com.elvivik.socialcloud.sdk.social.feed

/**
 * Feeds: the current user's global feed.
 */
class AmityFeedRepository {

    fun getGlobalFeed(): AmityGlobalFeedQuery.Builder = AmityGlobalFeedQuery.Builder()
}
