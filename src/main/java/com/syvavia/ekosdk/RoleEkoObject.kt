package com.syvavia.ekosdk

import com.elvivik.socialcloud.sdk.core.permission.AmityRoles

/**
 * A membership that holds a user's roles within the object named by getReferenceRoleId.
 */
interface RoleEkoObject {

    val userId: String

    val roles: AmityRoles?

    fun getReferenceRoleId(): String
}
