package com.elvivik.socialcloud.sdk.chat.channel

import com.elvivik.socialcloud.sdk.core.AmityTags
import com.google.gson.JsonObject

/**
 * What a new channel is created with. Every field is optional; userIds are the first members.
 */
data class ChannelCreateOption(
    val displayName: String? = null,
    val avatarFileId: String? = null,
    val metadata: JsonObject? = null,
    val tags: AmityTags? = null,
    val userIds: List<String>? = null
)
