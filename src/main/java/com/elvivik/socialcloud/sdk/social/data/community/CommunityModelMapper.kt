/*
 * Converts a stored CommunityEntity into the public AmityCommunity model. Nullable entity fields
 * are replaced with defaults so the model never carries null for them: empty strings for text,
 * false for flags and 0 for counts.
 */
package com.elvivik.socialcloud.sdk.social.data.community

import com.elvivik.socialcloud.sdk.common.ModelMapper
import com.elvivik.socialcloud.sdk.social.community.AmityCommunity
import com.syvavia.ekosdk.internal.entity.CommunityEntity

class CommunityModelMapper : ModelMapper<CommunityEntity, AmityCommunity>() {
    override fun map(entity: CommunityEntity): AmityCommunity {
        // categories is always an empty list and two positional arguments are passed as null.
        // Tags, metadata, categoryIds, timestamps and path are copied as they are, including
        // nulls.
        return AmityCommunity(
            communityId = entity.communityId,
            channelId = entity.channelId ?: "",
            userId = entity.userId ?: "",
            displayName = entity.displayName ?: "",
            description = entity.description ?: "",
            avatarFileId = entity.avatarFileId ?: "",
            isOfficial = entity.isOfficial ?: false,
            isPublic = entity.isPublic ?: false,
            onlyAdminCanPost = entity.onlyAdminCanPost ?: false,
            tags = entity.tags,
            metadata = entity.metadata,
            postsCount = entity.postsCount ?: 0,
            membersCount = entity.membersCount ?: 0,
            isJoined = entity.isJoined ?: false,
            isDeleted = entity.isDeleted ?: false,
            categoryIds = entity.categoryIds,
            categories = emptyList(),
            null,
            null,
            needApprovalOnPostCreation = entity.needApprovalOnPostCreation ?: false,
            createdAt = entity.createdAt,
            updatedAt = entity.updatedAt,
            path = entity.path
        )
    }
}
