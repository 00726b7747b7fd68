package com.syvavia.ekosdk.internal.api.dto

import com.elvivik.socialcloud.sdk.core.AmityTags
import com.google.gson.JsonObject
import org.joda.time.DateTime

/**
 * A channel as the server describes it. Counts and flags the response leaves out stay null.
 */
class EkoChannelDto : EkoObjectDto() {
    var channelId: String = ""
    var type: String? = null
    var displayName: String = ""
    var avatarFileId: String? = null
    var metadata: JsonObject? = null
    var tags: AmityTags? = null
    var messageCount: Int? = null
    var memberCount: Int? = null
    var moderatorMemberCount: Int? = null
    var isRateLimited: Boolean? = null
    var isMuted: Boolean? = null
    var isDeleted: Boolean? = null
    var lastActivity: DateTime? = null
}
