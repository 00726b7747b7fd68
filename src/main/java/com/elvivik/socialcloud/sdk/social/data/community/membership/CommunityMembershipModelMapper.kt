/*
 * Converts one stored membership entity into the public AmityCommunityMember, copying fields one
 * to one; user stays unset.
 */
package com.elvivik.socialcloud.sdk.social.data.community.membership

import com.elvivik.socialcloud.sdk.common.ModelMapper
import com.elvivik.socialcloud.sdk.social.community.AmityCommunityMember
import com.syvavia.ekosdk.internal.entity.CommunityMembershipEntity

internal class CommunityMembershipModelMapper : ModelMapper<CommunityMembershipEntity, AmityCommunityMember>() {

    override fun map(entity: CommunityMembershipEntity): AmityCommunityMember {
        // A null isBanned in the entity reads as not banned, since the model's flag cannot be
        // null.
        return AmityCommunityMember(
            communityId = entity.communityId,
            channelId = entity.channelId,
            userId = entity.userId,
            communityMembership = entity.communityMembership,
            roles = entity.roles,
            permissions = entity.permissions,
            metadata = entity.metadata,
            isBanned = entity.isBanned ?: false,
            createdAt = entity.createdAt,
            updatedAt = entity.updatedAt
        )
    }
}
