package com.elvivik.socialcloud.sdk.core.permission

/**
 * A list of role names.
 */
class AmityRoles(roles: Collection<String> = emptyList()) : ArrayList<String>(roles)
