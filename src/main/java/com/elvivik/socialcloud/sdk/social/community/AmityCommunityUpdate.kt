/*
 * Holds the fields that an update builder has gathered and sends them all in one
 * UpdateCommunityUseCase call when update() is called, returning the updated community as an
 * RxJava 2 Single. The constructor is internal, so only code in this module can create one. Every
 * field is passed through as it is, nulls included, and none is checked here.
 */
package com.elvivik.socialcloud.sdk.social.community

import com.syvavia.core.utils.toV2
import com.syvavia.ekosdk.internal.usecase.community.UpdateCommunityUseCase
import com.google.gson.JsonObject
import io.reactivex.Single

class AmityCommunityUpdate internal constructor(
    private val communityId: String,
    private val displayName: String?,
    private val description: String?,
    private val isPublic: Boolean?,
    private val categoryIds: List<String>?,
    private val metadata: JsonObject?,
    private val avatarFileId: String?,
    private val needApprovalOnPostCreation: Boolean?,
    private val onlyAdminCanPost: Boolean?
) {

    /**
    Start updating the community

    see [AmityCommunity]

    @return Single of the updated AmityCommunity
     */
    fun update(): Single<AmityCommunity> {
        // Delegates to the private helper, so the public entry point stays a single method.
        return updateCommunity()
    }

    private fun updateCommunity(): Single<AmityCommunity> {
        // A new use case is made on every call, so calling update() twice builds two separate
        // requests.
        return UpdateCommunityUseCase()
            .execute(
                communityId = communityId,
                displayName = displayName,
                description = description,
                categoryIds = categoryIds,
                isPublic = isPublic,
                metadata = metadata,
                avatarFileId = avatarFileId,
                needApprovalOnPostCreation = needApprovalOnPostCreation,
                onlyAdminCanPost = onlyAdminCanPost
            ).toV2()
    }
}
