package com.elvivik.socialcloud.sdk.social.community

import com.elvivik.socialcloud.sdk.core.file.AmityImage
import com.syvavia.ekosdk.community.update.AmityCommunityPostSettings
import com.google.gson.JsonObject

class AmityCommunityWithDisplayNameCreateByAdmin private constructor() {

    /**
     * displayName is fixed at construction. Every other field is optional and is null when unset,
     * except isPublic.
     */
    class Builder(private val displayName: String) {

        private var description: String? = null
        private var isPublic: Boolean? = null
        private var categoryIds: List<String>? = null
        private var metadata: JsonObject? = null
        private var avatarFileId: String? = null
        private var needApprovalOnPostCreation: Boolean? = null
        private var onlyAdminCanPost: Boolean? = null
        /**
         * Stays null unless userIds() is called, and is handed to AmityCommunityCreator as it is.
         */
        private var userIds: List<String>? = null

        /**
         * isPublic starts as false, so a community built without calling isPublic() is passed as
         * false, never null.
         */
        init {
            isPublic = false
        }

        /**
        Set the community's [description]

        see [AmityCommunity.getDescription]

        @return AmityCommunityWithDisplayNameCreateByAdmin.Builder
         */
        fun description(description: String) =
            apply {
                this.description = description
            }

        /**
        Set the community's [isPublic] value

        see [AmityCommunity.isPublic]

        @return AmityCommunityWithDisplayNameCreateByAdmin.Builder
         */
        fun isPublic(isPublic: Boolean) =
            apply {
                this.isPublic = isPublic
            }

        /**
        Set the community's [categoryIds]

        see [AmityCommunity.getCategoryIds]

        @return AmityCommunityWithDisplayNameCreateByAdmin.Builder
         */
        fun categoryIds(categoryIds: List<String>) =
            apply {
                this.categoryIds = categoryIds
            }

        /**
        Set the community's [metadata] that can be used for [AmityCommunityQueryWithKeywordBuilder.Builder.metadata] in query building

        see [AmityCommunity.getMetadata]

        @return AmityCommunityWithDisplayNameCreateByAdmin.Builder
         */
        fun metadata(metadata: JsonObject) =
            apply {
                this.metadata = metadata
            }

        /**
        Set the user ids that will be a member of the community when community creation is successful

        see [AmityCommunityMembership.addMembers]

        @return AmityCommunityWithDisplayNameCreateByAdmin.Builder
         */
        fun userIds(userIds: List<String>) =
            apply {
                this.userIds = userIds
            }

        /**
        Set the community's [avatar] image

        see [AmityCommunity.getAvatar]

        @return AmityCommunityWithDisplayNameCreateByAdmin.Builder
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

        @return AmityCommunityWithDisplayNameCreateByAdmin.Builder
         */
        @Deprecated("Use postSettings() instead")
        fun isPostReviewEnabled(isPostReviewEnabled: Boolean) =
            apply {
                // Shares its field with postSettings(), so the last of the two calls wins for
                // needApprovalOnPostCreation.
                this.needApprovalOnPostCreation = isPostReviewEnabled
            }

        /**
         * Set the community's data post settings
         *
         * see [AmityCommunityPostSettings]
         *
         * @return AmityCommunityWithDisplayNameCreateByAdmin.Builder
         */
        fun postSettings(postSettings: AmityCommunityPostSettings) =
            apply {
                // The settings object is not kept. Its two flags are copied, so a later
                // isPostReviewEnabled() call changes only the approval flag.
                this.needApprovalOnPostCreation = postSettings.isPostReviewEnabled
                // This is the only place onlyAdminCanPost is set; without postSettings() it stays
                // null.
                this.onlyAdminCanPost = postSettings.onlyAdminCanPost
            }

        /**
        Starts creating community when [build] completed.

        @return AmityCommunityCreator

        @see AmityCommunityCreator
         */
        fun build(): AmityCommunityCreator =
            AmityCommunityCreator(
                displayName = displayName,
                description = description,
                isPublic = isPublic,
                categoryIds = categoryIds,
                metadata = metadata,
                userIds = userIds,
                avatarFileId = avatarFileId,
                needApprovalOnPostCreation = needApprovalOnPostCreation,
                onlyAdminCanPost = onlyAdminCanPost
            )

    }
}
