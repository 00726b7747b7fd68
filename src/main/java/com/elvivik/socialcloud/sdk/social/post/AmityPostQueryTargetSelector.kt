package com.elvivik.socialcloud.sdk.social.post

/**
 * Whose posts a query returns: a community's or a user's.
 */
class AmityPostQueryTargetSelector internal constructor() {

    fun targetCommunity(communityId: String): AmityCommunityPostQuery.Builder = AmityCommunityPostQuery.Builder(communityId)

    fun targetUser(userId: String): AmityUserPostQuery.Builder = AmityUserPostQuery.Builder(userId)
}
