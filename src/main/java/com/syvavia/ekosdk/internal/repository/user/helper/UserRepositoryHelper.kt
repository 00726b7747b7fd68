/*
 * Turns stored user and follow entities into public models: users go through the model mapper and
 * then the composer, follow status goes through its own mapper, and follow info is built from a
 * relationship's status plus a count entity.
 */
package com.syvavia.ekosdk.internal.repository.user.helper

import com.elvivik.socialcloud.sdk.core.data.user.UserModelMapper
import com.elvivik.socialcloud.sdk.core.domain.user.UserComposerUseCase
import com.elvivik.socialcloud.sdk.core.user.AmityFollowRelationship
import com.elvivik.socialcloud.sdk.core.user.AmityUser
import com.elvivik.socialcloud.sdk.core.user.AmityUserFollowInfo
import com.syvavia.ekosdk.UserEntity
import com.syvavia.ekosdk.internal.data.model.EkoFollowCountEntity
import com.syvavia.ekosdk.internal.data.model.EkoUserFollowStatusEntity
import com.syvavia.ekosdk.internal.mapper.EkoUserFollowStatusMapper

class UserRepositoryHelper {

    @Deprecated("To move mapping to where it belongs")
    fun attachDataAndMapToExternal(entity: UserEntity): AmityUser {
        return UserComposerUseCase().execute(UserModelMapper().map(entity))
    }

  private fun mapToExternalModel(entity: EkoUserFollowStatusEntity): AmityFollowRelationship {
    val EkoUserFollowStatusMapper = EkoUserFollowStatusMapper().map(entity)
    return EkoUserFollowStatusMapper
  }

  /**
   * Follow-status overload of the user method above; it delegates to the private mapper.
   */
  fun attachDataAndMapToExternal(entity: EkoUserFollowStatusEntity): AmityFollowRelationship {
    return mapToExternalModel(entity)
  }

  /**
   * Only the status is read from the relationship, and null counts become 0, so followingCount
   * null with followerCount 5 yields (status, 0, 5).
   */
  fun attachUserFollowInfoDataAndMapToExternal(followRelationship: AmityFollowRelationship,
                                               followCountEntity: EkoFollowCountEntity): AmityUserFollowInfo {
    return AmityUserFollowInfo(
      followRelationship.status,
      followCountEntity.followingCount ?: 0,
      followCountEntity.followerCount ?: 0
    )
  }
}
