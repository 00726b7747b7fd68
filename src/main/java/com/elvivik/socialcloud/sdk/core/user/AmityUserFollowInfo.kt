package com.elvivik.socialcloud.sdk.core.user

/**
 * Another user's follow counts and the current user's follow status towards them.
 */
data class AmityUserFollowInfo(
    val status: AmityFollowStatus,
    val followingCount: Int,
    val followerCount: Int
)
