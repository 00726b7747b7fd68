/*
 * Server shape of a community membership. Apart from id, which defaults to an empty string, every
 * field is nullable and stays null when the response leaves it out.
 */
package com.syvavia.ekosdk.internal.api.dto

import com.elvivik.socialcloud.sdk.core.permission.AmityPermissions
import com.elvivik.socialcloud.sdk.core.permission.AmityRoles
import com.google.gson.JsonObject

/**
 * A user's membership of a community.
 */
class EkoCommunityMembershipDto : EkoObjectDto() {
    var id: String = ""
    var communityId: String? = null
    var channelId: String? = null
    var userId: String? = null
    var communityMembership: String? = null
    var metadata: JsonObject? = null
    var isBanned: Boolean? = null
    var roles: AmityRoles? = null
    var permissions: AmityPermissions? = null
}
