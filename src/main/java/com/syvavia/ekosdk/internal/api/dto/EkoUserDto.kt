package com.syvavia.ekosdk.internal.api.dto

import com.elvivik.socialcloud.sdk.core.permission.AmityPermissions
import com.elvivik.socialcloud.sdk.core.permission.AmityRoles
import com.google.gson.JsonObject

/**
 * A user as the server describes it. flag tells whether the current user flagged this user.
 */
class EkoUserDto : EkoObjectDto() {
    var userId: String = ""
    var mid: String? = null
    var path: String? = null
    var displayName: String? = null
    var roles: AmityRoles = AmityRoles()
    var permissions: AmityPermissions = AmityPermissions()
    var avatarFileId: String? = null
    var avatarCustomUrl: String? = null
    var description: String? = null
    var flagCount: Int = 0
    var metadata: JsonObject? = null
    var isGlobalBan: Boolean? = null
    var isDeleted: Boolean? = null
    var flag: Boolean? = null
}
