package com.syvavia.ekosdk

import com.elvivik.socialcloud.sdk.core.permission.AmityPermissions

/**
 * A membership that holds a user's permissions within the object named by
 * getReferencePermissionId.
 */
interface PermissionEkoObject {

    val userId: String

    val permissions: AmityPermissions?

    fun getReferencePermissionId(): String
}
