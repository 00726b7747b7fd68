/*
 * Models community notification events and the requests that change them. Each sealed subclass
 * carries one event's enabled flags and role filter. Its companion builds a MODIFIER for the
 * matching event name. MODIFIER turns an optional AmityRolesFilter into includedRoles or
 * excludedRoles, and lists of MODIFIER are what AmityCommunityNotification.enable accepts.
 */
package com.elvivik.socialcloud.sdk.social.community

import com.elvivik.socialcloud.sdk.core.permission.AmityRoles
import com.elvivik.socialcloud.sdk.core.permission.AmityRolesFilter

sealed class AmityCommunityNotificationEvent(
    val isEnabled: Boolean,
    val isNetworkEnabled: Boolean,
    val rolesFilter: AmityRolesFilter
) {
    class POST_CREATED(isEnabled: Boolean, isNetworkEnabled: Boolean, rolesFilter: AmityRolesFilter)
        : AmityCommunityNotificationEvent(isEnabled, isNetworkEnabled, rolesFilter) {
        companion object {
            /**
             * Calling enable with no filter yields a MODIFIER whose includedRoles is an empty
             * AmityRoles, through the else branch of MODIFIER's init.
             */
            fun enable(rolesFilter: AmityRolesFilter? = null) = MODIFIER(AmityCommunityNotificationEventName.POST_CREATED, true, rolesFilter)
            /**
             * disable passes no filter, so the modifier still ends up with an empty includedRoles
             * and a null excludedRoles.
             */
            fun disable() = MODIFIER(AmityCommunityNotificationEventName.POST_CREATED, false)
        }
    }

    class POST_REACTED(isEnabled: Boolean, isNetworkEnabled: Boolean, rolesFilter: AmityRolesFilter)
        : AmityCommunityNotificationEvent(isEnabled, isNetworkEnabled, rolesFilter) {
        companion object {
            fun enable(rolesFilter: AmityRolesFilter? = null) = MODIFIER(AmityCommunityNotificationEventName.POST_REACTED, true, rolesFilter)
            fun disable() = MODIFIER(AmityCommunityNotificationEventName.POST_REACTED, false)
        }
    }

    class COMMENT_CREATED(isEnabled: Boolean, isNetworkEnabled: Boolean, rolesFilter: AmityRolesFilter)
        : AmityCommunityNotificationEvent(isEnabled, isNetworkEnabled, rolesFilter) {
        companion object {
            fun enable(rolesFilter: AmityRolesFilter? = null) = MODIFIER(AmityCommunityNotificationEventName.COMMENT_CREATED, true, rolesFilter)
            fun disable() = MODIFIER(AmityCommunityNotificationEventName.COMMENT_CREATED, false)
        }
    }

    class COMMENT_REACTED(isEnabled: Boolean, isNetworkEnabled: Boolean, rolesFilter: AmityRolesFilter)
        : AmityCommunityNotificationEvent(isEnabled, isNetworkEnabled, rolesFilter) {
        companion object {
            fun enable(rolesFilter: AmityRolesFilter? = null) = MODIFIER(AmityCommunityNotificationEventName.COMMENT_REACTED, true, rolesFilter)
            fun disable() = MODIFIER(AmityCommunityNotificationEventName.COMMENT_REACTED, false)
        }
    }

    class COMMENT_REPLIED(isEnabled: Boolean, isNetworkEnabled: Boolean, rolesFilter: AmityRolesFilter)
        : AmityCommunityNotificationEvent(isEnabled, isNetworkEnabled, rolesFilter) {
        companion object {
            fun enable(rolesFilter: AmityRolesFilter? = null) = MODIFIER(AmityCommunityNotificationEventName.COMMENT_REPLIED, true, rolesFilter)
            fun disable() = MODIFIER(AmityCommunityNotificationEventName.COMMENT_REPLIED, false)
        }
    }
    
    /**
     * The rolesFilter argument is read only in init and is not stored as a property.
     */
    class MODIFIER(
        internal val eventName: AmityCommunityNotificationEventName,
        internal val isEnabled: Boolean,
        rolesFilter: AmityRolesFilter? = null
    ) {
        /**
         * The setters are private, so these two fields cannot change after init has run.
         */
        internal var includedRoles: AmityRoles? = null
            private set
        internal var excludedRoles: AmityRoles? = null
            private set
        
        init {
            // Exactly one field is assigned here. ONLY sets includedRoles, NOT sets excludedRoles,
            // and null or any other filter sets includedRoles to a new empty AmityRoles. For
            // example, NOT(roles) leaves includedRoles null and sets excludedRoles to roles.
            when (rolesFilter) {
                is AmityRolesFilter.ONLY -> {
                    this.includedRoles = rolesFilter.roles
                }
                is AmityRolesFilter.NOT -> {
                    this.excludedRoles = rolesFilter.roles
                }
                else -> {
                    this.includedRoles = AmityRoles()
                }
            }
        }
    }
}
