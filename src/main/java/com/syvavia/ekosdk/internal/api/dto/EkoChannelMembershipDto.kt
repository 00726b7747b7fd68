/*
 * Server shape of a channel membership. Fields the response omits keep their defaults: the segment
 * counters read 0, and roles and permissions are fresh default objects.
 */
package com.syvavia.ekosdk.internal.api.dto

import com.elvivik.socialcloud.sdk.core.permission.AmityPermissions
import com.elvivik.socialcloud.sdk.core.permission.AmityRoles

/**
 * A user's membership of a channel.
 */
class EkoChannelMembershipDto : EkoObjectDto() {
    var channelId: String = ""
    var userId: String = ""
    var membership: String? = null
    var isBanned: Boolean = false
    var isMuted: Boolean = false
    var readToSegment: Int = 0
    var lastMentionedSegment: Int = 0
    var roles: AmityRoles = AmityRoles()
    var permissions: AmityPermissions = AmityPermissions()
}
