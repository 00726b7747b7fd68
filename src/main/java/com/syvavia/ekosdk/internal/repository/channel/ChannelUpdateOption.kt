/*
 * Holds the optional channel fields for an update, and each field defaults to null when it is not
 * given.
 */
package com.syvavia.ekosdk.internal.repository.channel

import com.elvivik.socialcloud.sdk.core.AmityTags
import com.google.gson.JsonObject

data class ChannelUpdateOption(val displayName: String? = null, val avatarFileId: String? = null, val metadata: JsonObject? = null, val tags: AmityTags? = null)
