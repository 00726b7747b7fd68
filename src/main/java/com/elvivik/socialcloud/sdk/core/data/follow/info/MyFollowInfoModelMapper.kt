/*
 * Builds the current user's follow info from a follow-count entity, passing follower, following
 * and pending counts in that order.
 */
package com.elvivik.socialcloud.sdk.core.data.follow.info

import com.elvivik.socialcloud.sdk.common.ModelMapper
import com.elvivik.socialcloud.sdk.core.user.AmityMyFollowInfo
import com.syvavia.ekosdk.internal.data.model.EkoFollowCountEntity

class MyFollowInfoModelMapper : ModelMapper<EkoFollowCountEntity, AmityMyFollowInfo>() {
    override fun map(entity: EkoFollowCountEntity): AmityMyFollowInfo {
        // A missing count becomes 0, so an entity with only followerCount 5 yields counts 5, 0, 0.
        return AmityMyFollowInfo(
            entity.followerCount ?: 0,
            entity.followingCount ?: 0,
            entity.pendingCount ?: 0
        )
    }
}
