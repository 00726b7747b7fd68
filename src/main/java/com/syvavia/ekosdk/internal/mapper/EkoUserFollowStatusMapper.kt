/*
 * Builds an AmityFollowRelationship from a stored follow-status entity. It looks up the source and
 * target users through a new UserRepository and composes each one with UserComposerUseCase. A user
 * that is not found becomes null.
 */
package com.syvavia.ekosdk.internal.mapper

import com.elvivik.socialcloud.sdk.core.data.user.UserRepository
import com.elvivik.socialcloud.sdk.core.domain.user.UserComposerUseCase
import com.elvivik.socialcloud.sdk.core.user.AmityFollowRelationship
import com.elvivik.socialcloud.sdk.core.user.AmityFollowStatus
import com.elvivik.socialcloud.sdk.core.user.AmityUser
import com.syvavia.ekosdk.internal.data.model.EkoUserFollowStatusEntity

internal class EkoUserFollowStatusMapper {
    /**
     * updatedAt must be non-null, otherwise the assertion throws a NullPointerException.
     */
    private fun mapper(entity: EkoUserFollowStatusEntity) =
            AmityFollowRelationship(
                    entity.id,
                    entity.updatedAt!!,
                    getUser(entity.sourceUserId),
                    getUser(entity.targetUserId),
                    AmityFollowStatus.enumOf(entity.status)
            )

    private fun getUser(userId: String): AmityUser? =
            UserRepository().getUser(userId)
                    ?.let { UserComposerUseCase().execute(it) }

    fun map(entity: EkoUserFollowStatusEntity) = mapper(entity)
}
