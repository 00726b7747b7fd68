/*
 * Holds the fields of a community to create. create() sends them through CommunityRepository, runs
 * CommunityComposerUseCase on the returned community and converts the Single with toV2.
 */
package com.elvivik.socialcloud.sdk.social.community

import com.elvivik.socialcloud.sdk.social.data.community.CommunityRepository
import com.elvivik.socialcloud.sdk.social.domain.community.CommunityComposerUseCase
import com.google.gson.JsonObject
import com.syvavia.core.utils.toV2
import io.reactivex.Single

/**
 * A community ready to be created; create() sends it.
 */
class AmityCommunityCreator internal constructor(
    private val displayName: String,
    private val description: String?,
    private val isPublic: Boolean?,
    private val categoryIds: List<String>?,
    private val metadata: JsonObject?,
    private val userIds: List<String>?,
    private val avatarFileId: String?,
    private val needApprovalOnPostCreation: Boolean?,
    private val onlyAdminCanPost: Boolean?
) {
    /**
     * The id lists are handed over as fresh mutable copies, so the repository works on its own
     * lists; a null list stays null.
     */
    fun create(): Single<AmityCommunity> =
        CommunityRepository().createCommunity(
            displayName, description, categoryIds?.toMutableList(), isPublic, metadata,
            userIds?.toMutableList(), avatarFileId, needApprovalOnPostCreation, onlyAdminCanPost
        ).map { CommunityComposerUseCase().execute(it) }.toV2()
}
