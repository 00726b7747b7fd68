/*
 * Builds a new AmityUser from a stored UserEntity by copying each field across; the public map
 * call just hands off to the private mapper.
 */
package com.syvavia.ekosdk.internal.mapper

import com.elvivik.socialcloud.sdk.core.user.AmityUser
import com.syvavia.ekosdk.UserEntity

class EkoUserMapper {

    private fun mapper(userEntity: UserEntity): AmityUser {
        return AmityUser(
            mid = userEntity.mid,
            userId = userEntity.userId,
            displayName = userEntity.displayName,
            roles = userEntity.roles,
            flagCount = userEntity.flagCount,
            metadata = userEntity.metadata,
            avatarFileId = userEntity.avatarFileId,
            avatarCustomUrl = userEntity.avatarCustomUrl,
            description = userEntity.description ?: "",
            createdAt = userEntity.createdAt,
            updatedAt = userEntity.updatedAt,
            isGlobalBan = userEntity.isGlobalBan,
            isDeleted = userEntity.isDeleted,
            network = userEntity.path
        )
    }

    fun map(entity: UserEntity): AmityUser {
        return mapper(entity)
    }
}
