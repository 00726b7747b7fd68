/*
 * Collects the optional fields of a new community channel and packs them into an
 * AmityChannelCreator of type COMMUNITY. Both entry methods return a Builder whose setters only
 * store values; build() bundles whatever was set into a ChannelCreateOption without checking any
 * of it.
 */
package com.elvivik.socialcloud.sdk.chat.channel

import com.elvivik.socialcloud.sdk.core.AmityTags
import com.elvivik.socialcloud.sdk.core.file.AmityImage
import com.google.gson.JsonObject

/**
 * Starts creating a community channel.
 */
class AmityCommunityChannelCreator internal constructor() {

    fun withChannelId(channelId: String): Builder = Builder(channelId)

    /**
     * Starts with a null channel id and the given display name already set.
     */
    fun withDisplayName(displayName: String): Builder = Builder(null).displayName(displayName)

    class Builder internal constructor(private val channelId: String?) {
        private var displayName: String? = null
        private var avatarFileId: String? = null
        private var metadata: JsonObject? = null
        private var tags: AmityTags? = null
        private var userIds: List<String>? = null

        fun displayName(displayName: String): Builder = apply { this.displayName = displayName }

        // Only the image's fileId is kept; the AmityImage itself is not stored.
        fun avatar(avatar: AmityImage): Builder = apply { this.avatarFileId = avatar.fileId }

        fun metadata(metadata: JsonObject): Builder = apply { this.metadata = metadata }

        fun tags(tags: AmityTags): Builder = apply { this.tags = tags }

        fun userIds(userIds: List<String>): Builder = apply { this.userIds = userIds }

        // Each call makes a new creator from the current field values, and any field never set
        // goes in as null.
        fun build(): AmityChannelCreator = AmityChannelCreator(
            AmityChannelCreator.CreationType.COMMUNITY,
            channelId,
            ChannelCreateOption(displayName, avatarFileId, metadata, tags, userIds)
        )
    }
}
