package com.elvivik.socialcloud.sdk.social.community

import com.elvivik.socialcloud.sdk.core.file.AmityImage
import com.syvavia.ekosdk.community.update.AmityCommunityPostSettings
import com.google.gson.JsonObject

/**
 * The private constructor means this class is never created; it only groups the Builder.
 */
class AmityCommunityWithCommunityIdByAdminUpdate private constructor() {

    /**
     * Optional fields start as null, and build() passes them on unchanged, so only the setters
     * that were called carry values.
     */
    class Builder(private val communityId: String) {

        private var displayName: String? = null
        private var description: String? = null
        /**
         * There is no default here, unlike the create builder, which starts at false. It stays
         * null unless isPublic() is called.
         */
        private var isPublic: Boolean? = null
        private var categoryIds: List<String>? = null
        private var metadata: JsonObject? = null
        private var avatarFileId: String? = null
        private var needApprovalOnPostCreation: Boolean? = null
        private var postSettings: AmityCommunityPostSettings? = null

        /**
        Set the community's [displayName]

        see [AmityCommunity.getDisplayName]

        @return AmityCommunityWithCommunityIdByAdminUpdate.Builder
         */
        fun displayName(displayName: String) =
            apply {
                this.displayName = displayName
            }

        /**
        Set the community's [description]

        see [AmityCommunity.getDescription]

        @return AmityCommunityWithCommunityIdByAdminUpdate.Builder
         */
        fun description(description: String) =
            apply {
                this.description = description
            }

        /**
        Set the community's [isPublic] value

        see [AmityCommunity.isPublic]

        @return AmityCommunityWithCommunityIdByAdminUpdate.Builder
         */
        fun isPublic(isPublic: Boolean) =
            apply {
                this.isPublic = isPublic
            }

        /**
        Set the community's [categoryIds]

        see [AmityCommunity.getCategoryIds]

        @return AmityCommunityWithCommunityIdByAdminUpdate.Builder
         */
        fun categoryIds(categoryIds: List<String>) =
            apply {
                this.categoryIds = categoryIds
            }

        /**
        Set the community's [metadata] that can be used for [AmityCommunityQueryWithKeywordBuilder.Builder.metadata] in query building

        see [AmityCommunity.getMetadata]

        @return AmityCommunityWithCommunityIdByAdminUpdate.Builder
         */
        fun metadata(metadata: JsonObject) =
            apply {
                this.metadata = metadata
            }

        /**
        Set the community's [avatar] image

        see [AmityCommunity.getAvatar]

        @return AmityCommunityWithCommunityIdByAdminUpdate.Builder
         */
        fun avatar(avatar: AmityImage) =
            apply {
                // Only the file id is kept; the AmityImage itself is not passed on.
                avatarFileId = avatar.fileId
            }

        /**
        Set whether the community's posts need to be reviewed before getting feed in non-member page

        post will be in the review state until it is approved by moderator

        see [AmityPost.REVIEWING]

        @deprecated Use postSettings() instead

        @return AmityCommunityWithCommunityIdByAdminUpdate.Builder
         */
        @Deprecated("Use postSettings() instead")
        fun isPostReviewEnabled(isPostReviewEnabled: Boolean) =
            apply {
                // Writes the same field as postSettings(), so whichever of the two is called last
                // decides needApprovalOnPostCreation.
                this.needApprovalOnPostCreation = isPostReviewEnabled
            }

        /**
         * Set the community's data post settings
         *
         * see [AmityCommunityPostSettings]
         *
         * @return AmityCommunityWithCommunityIdByAdminUpdate.Builder
         */
        fun postSettings(postSettings: AmityCommunityPostSettings) =
            apply {
                // The whole settings object is kept so build() can read onlyAdminCanPost from it.
                // Without this call, onlyAdminCanPost is passed as null.
                this.postSettings = postSettings
                // A later isPostReviewEnabled() call overrides this value but leaves
                // onlyAdminCanPost from these settings.
                this.needApprovalOnPostCreation = postSettings.isPostReviewEnabled
            }

        /**
        Create immutable AmityCommunityUpdate object from builder

        @return AmityCommunityUpdate

        @see AmityCommunityUpdate
         */
        fun build() = AmityCommunityUpdate(
            communityId = communityId,
            displayName = displayName,
            description = description,
            isPublic = isPublic,
            categoryIds = categoryIds,
            metadata = metadata,
            avatarFileId = avatarFileId,
            needApprovalOnPostCreation = needApprovalOnPostCreation,
            onlyAdminCanPost = postSettings?.onlyAdminCanPost
        )
    }
}
