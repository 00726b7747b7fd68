package com.elvivik.socialcloud.sdk.core.user

/**
 * The current user's follow counts.
 */
data class AmityMyFollowInfo(
    val followerCount: Int,
    val followingCount: Int,
    val pendingCount: Int
)
