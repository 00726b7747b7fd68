package com.syvavia.ekosdk.internal.repository.post

import com.elvivik.socialcloud.sdk.social.feed.AmityPost
import com.syvavia.ekosdk.internal.keycreator.UserPostKeyCreator

/**
 * Pages the posts of one user's feed. Uses the same key creator and nonce (105) as
 * AmityUserPostPagingDao, so the paged ids and the local query line up.
 */
internal class UserPostMediator(
    userId: String,
    sortBy: String,
    isDeleted: Boolean?,
    postTypes: List<AmityPost.DataType>
) : TargetPostMediator(
    AmityPost.TargetType.USER, userId, sortBy, isDeleted, null, postTypes,
    NONCE,
    UserPostKeyCreator(userId, sortBy, isDeleted, postTypes)
) {

    companion object {
        const val NONCE = 105
    }
}
