/*
 * Adapts EkoUserFollowStatusMapper to the ModelMapper base. It creates a new mapper per call and
 * returns its AmityFollowRelationship for the given follow status entity.
 */
package com.elvivik.socialcloud.sdk.social.data.follow

import com.elvivik.socialcloud.sdk.common.ModelMapper
import com.elvivik.socialcloud.sdk.core.user.AmityFollowRelationship
import com.syvavia.ekosdk.internal.data.model.EkoUserFollowStatusEntity
import com.syvavia.ekosdk.internal.mapper.EkoUserFollowStatusMapper

internal class FollowRelationshipModelMapper : ModelMapper<EkoUserFollowStatusEntity, AmityFollowRelationship>() {

    override fun map(entity: EkoUserFollowStatusEntity): AmityFollowRelationship {
        return EkoUserFollowStatusMapper().map(entity)
    }
}
