/*
 * Sets a category's avatar in place from the file cache and returns that same object.
 */
package com.elvivik.socialcloud.sdk.social.domain.category

import com.elvivik.socialcloud.sdk.core.data.file.FileRepository
import com.elvivik.socialcloud.sdk.social.community.AmityCommunityCategory

/**
 * Attaches the cached avatar of a category.
 */
class CategoryComposerUseCase {

    fun execute(category: AmityCommunityCategory): AmityCommunityCategory {
        // A null or empty avatarFileId sets avatar to null instead of keeping an old value.
        category.avatar = category.avatarFileId?.takeIf { it.isNotEmpty() }?.let { FileRepository().getImage(it) }
        return category
    }
}
