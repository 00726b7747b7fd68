/*
 * Sends a partial community update and emits the updated community after running it through
 * CommunityComposerUseCase.
 */
package com.syvavia.ekosdk.internal.usecase.community

import com.elvivik.socialcloud.sdk.social.community.AmityCommunity
import com.elvivik.socialcloud.sdk.social.data.community.CommunityRepository
import com.elvivik.socialcloud.sdk.social.domain.community.CommunityComposerUseCase
import com.google.gson.JsonObject
import io.reactivex.rxjava3.core.Single

class UpdateCommunityUseCase {

    /**
     * Every field but communityId is nullable and forwarded as null when absent; categoryIds is
     * copied to a mutable list only when non-null, so a null list stays null.
     */
    fun execute(
        communityId: String,
        displayName: String?,
        description: String?,
        categoryIds: List<String>?,
        isPublic: Boolean?,
        metadata: JsonObject?,
        avatarFileId: String?,
        needApprovalOnPostCreation: Boolean?,
        onlyAdminCanPost: Boolean?
    ): Single<AmityCommunity> =
        CommunityRepository().updateCommunity(
            communityId, displayName, description, categoryIds?.toMutableList(), isPublic, metadata,
            avatarFileId, needApprovalOnPostCreation, onlyAdminCanPost
        ).map { CommunityComposerUseCase().execute(it) }
}
