/*
 * Completes a user model with its avatar image before it is handed out.
 */
package com.elvivik.socialcloud.sdk.core.domain.user

import com.elvivik.socialcloud.sdk.core.data.file.FileRepository
import com.elvivik.socialcloud.sdk.core.user.AmityUser

/**
 * Attaches the cached avatar of a user.
 */
class UserComposerUseCase {

    fun execute(user: AmityUser): AmityUser {
        // A null or empty avatarFileId sets avatar to null; otherwise FileRepository.getImage
        // supplies the image.
        user.avatar = user.avatarFileId?.takeIf { it.isNotEmpty() }?.let { FileRepository().getImage(it) }
        return user
    }
}
