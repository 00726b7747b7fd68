package com.elvivik.socialcloud.sdk.core.permission

/**
 * A list of permission names.
 */
class AmityPermissions(permissions: Collection<String> = emptyList()) : ArrayList<String>(permissions)
