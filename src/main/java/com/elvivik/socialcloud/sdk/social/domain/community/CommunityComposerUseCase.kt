/*
 * Fills in a community in place with its creator, its avatar and its categories through the
 * repositories, then returns the same instance.
 */
package com.elvivik.socialcloud.sdk.social.domain.community

import com.elvivik.socialcloud.sdk.core.data.file.FileRepository
import com.elvivik.socialcloud.sdk.core.data.user.UserRepository
import com.elvivik.socialcloud.sdk.social.community.AmityCommunity
import com.elvivik.socialcloud.sdk.social.data.category.CategoryRepository

/**
 * Attaches the creator, the avatar and the categories the cache holds for a community.
 */
class CommunityComposerUseCase {

    fun execute(community: AmityCommunity): AmityCommunity {
        community.user = UserRepository().getUser(community.userId)
        community.avatar = community.avatarFileId.takeIf { it.isNotEmpty() }?.let { FileRepository().getImage(it) }
        // A null or empty categoryIds gives an empty list rather than null, and no repository call
        // is made.
        community.categories = community.categoryIds?.takeIf { it.isNotEmpty() }
            ?.let { CategoryRepository().getCategories(it) } ?: emptyList()
        return community
    }
}
