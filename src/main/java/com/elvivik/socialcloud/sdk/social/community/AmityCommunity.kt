/*
 * Holds one community as the app sees it. Plain fields come from mapping, while categories, user
 * and avatar are internal var fields filled in afterwards and read through getters.
 */
package com.elvivik.socialcloud.sdk.social.community

import com.elvivik.socialcloud.sdk.core.AmityTags
import com.elvivik.socialcloud.sdk.core.file.AmityImage
import com.elvivik.socialcloud.sdk.core.user.AmityUser
import com.google.gson.JsonObject
import org.joda.time.DateTime

/**
 * A community. user (the creator) and avatar are attached after mapping, by the community
 * composer.
 */
data class AmityCommunity(
    val communityId: String,
    val channelId: String,
    val userId: String,
    val displayName: String,
    val description: String,
    val avatarFileId: String,
    val isOfficial: Boolean,
    val isPublic: Boolean,
    val onlyAdminCanPost: Boolean,
    val tags: AmityTags?,
    val metadata: JsonObject?,
    private val postsCount: Int,
    private val membersCount: Int,
    private val isJoined: Boolean,
    val isDeleted: Boolean,
    val categoryIds: List<String>?,
    internal var categories: List<AmityCommunityCategory>,
    internal var user: AmityUser?,
    internal var avatar: AmityImage?,
    val needApprovalOnPostCreation: Boolean,
    val createdAt: DateTime?,
    val updatedAt: DateTime?,
    val path: String?
) {
    /**
     * postCount and memberCount expose the private postsCount and membersCount under singular
     * names, read-only.
     */
    val postCount: Int
        get() = postsCount

    val memberCount: Int
        get() = membersCount

    /**
     * Returns the private isJoined flag given at construction; unlike the other fields it is read
     * as a call.
     */
    fun isJoined(): Boolean = isJoined

    fun getCategories(): List<AmityCommunityCategory> = categories

    fun getUser(): AmityUser? = user

    /**
     * Returns null until an avatar has been attached, or when there is none.
     */
    fun getAvatar(): AmityImage? = avatar
}
