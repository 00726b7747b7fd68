/*
 * Turns a stored category entity into the public AmityCommunityCategory model.
 */
package com.elvivik.socialcloud.sdk.social.data.category

import com.elvivik.socialcloud.sdk.common.ModelMapper
import com.elvivik.socialcloud.sdk.social.community.AmityCommunityCategory
import com.syvavia.ekosdk.community.category.CommunityCategoryEntity

internal class CategoryModelMapper : ModelMapper<CommunityCategoryEntity, AmityCommunityCategory>() {
    override fun map(entity: CommunityCategoryEntity): AmityCommunityCategory {
        // Arguments are positional, and the fourth is always null no matter what the entity holds.
        return AmityCommunityCategory(entity.categoryId,
            entity.name,
            entity.avatarFileId,
            null,
            entity.metadata,
            entity.isDeleted,
            entity.createdAt,
            entity.updatedAt)
    }
}
