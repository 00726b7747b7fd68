/*
 * Holds one community membership as mapped from the local entity. user is not a constructor
 * parameter, so it is left out of equals, hashCode and copy, and it starts null until set
 * internally.
 */
package com.elvivik.socialcloud.sdk.social.community

import com.elvivik.socialcloud.sdk.core.permission.AmityPermissions
import com.elvivik.socialcloud.sdk.core.permission.AmityRoles
import com.elvivik.socialcloud.sdk.core.user.AmityUser
import com.google.gson.JsonObject
import org.joda.time.DateTime

/**
 * A member of a community. user is attached by the member composer.
 */
data class AmityCommunityMember(
    val communityId: String,
    val channelId: String?,
    val userId: String,
    val communityMembership: String?,
    val roles: AmityRoles?,
    val permissions: AmityPermissions?,
    val metadata: JsonObject?,
    val isBanned: Boolean,
    val createdAt: DateTime?,
    val updatedAt: DateTime?
) {
    internal var user: AmityUser? = null

    fun getUser(): AmityUser? = user
}
