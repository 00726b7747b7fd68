package com.elvivik.socialcloud.sdk.core.permission

/**
 * Which roles a setting applies to: all, only the given roles, or all but the given roles.
 */
sealed class AmityRolesFilter {
    object All : AmityRolesFilter()
    class ONLY(val roles: AmityRoles) : AmityRolesFilter()
    class NOT(val roles: AmityRoles) : AmityRolesFilter()
}
