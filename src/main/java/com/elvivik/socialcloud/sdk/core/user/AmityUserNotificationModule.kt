package com.elvivik.socialcloud.sdk.core.user

import com.elvivik.socialcloud.sdk.core.permission.AmityRoles
import com.elvivik.socialcloud.sdk.core.permission.AmityRolesFilter

/**
 * The subclasses hold a module's setting as read; MODIFIER holds a setting to write.
 */
sealed class AmityUserNotificationModule(val isEnabled: Boolean, val rolesFilter: AmityRolesFilter) {

    class CHAT(isEnabled: Boolean, rolesFilter: AmityRolesFilter) : AmityUserNotificationModule(isEnabled, rolesFilter)

    class SOCIAL(isEnabled: Boolean, rolesFilter: AmityRolesFilter) : AmityUserNotificationModule(isEnabled, rolesFilter)

    class VIDEO_STREAMING(isEnabled: Boolean, rolesFilter: AmityRolesFilter) : AmityUserNotificationModule(isEnabled, rolesFilter)

    /**
     * Only one of includedRoles or excludedRoles is set; no filter includes an empty role list.
     */
    class MODIFIER(
        internal val moduleName: AmityUserNotificationModuleName,
        internal val isEnabled: Boolean,
        rolesFilter: AmityRolesFilter? = null
    ) {
        internal var includedRoles: AmityRoles? = null
            private set
        internal var excludedRoles: AmityRoles? = null
            private set

        init {
            when (rolesFilter) {
                is AmityRolesFilter.ONLY -> includedRoles = rolesFilter.roles
                is AmityRolesFilter.NOT -> excludedRoles = rolesFilter.roles
                else -> includedRoles = AmityRoles()
            }
        }
    }
}
