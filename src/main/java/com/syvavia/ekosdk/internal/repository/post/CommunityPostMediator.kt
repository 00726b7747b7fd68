package com.syvavia.ekosdk.internal.repository.post

import com.elvivik.socialcloud.sdk.social.feed.AmityFeedType
import com.elvivik.socialcloud.sdk.social.feed.AmityPost
import com.syvavia.ekosdk.internal.keycreator.CommunityPostKeyCreator

/**
 * Pages the posts of one community feed. Uses the same key creator and nonce (107) as
 * AmityCommunityPostPagingDao, so the paged ids and the local query line up.
 */
internal class CommunityPostMediator(
    communityId: String,
    sortBy: String,
    isDeleted: Boolean?,
    feedType: AmityFeedType,
    postTypes: List<AmityPost.DataType>
) : TargetPostMediator(
    AmityPost.TargetType.COMMUNITY, communityId, sortBy, isDeleted, feedType, postTypes,
    NONCE,
    CommunityPostKeyCreator(communityId, sortBy, isDeleted, feedType, postTypes)
) {

    companion object {
        const val NONCE = 107
    }
}
