/*
 * Collects the optional fields of a conversation and packs them into an AmityChannelCreator of
 * type CONVERSATION. Unlike the other creators, the member list is fixed when the builder starts,
 * and no channel id is ever given.
 */
package com.elvivik.socialcloud.sdk.chat.channel

import com.elvivik.socialcloud.sdk.core.AmityTags
import com.elvivik.socialcloud.sdk.core.file.AmityImage
import com.google.gson.JsonObject

/**
 * Starts creating a conversation with the given users; the same users always get the same
 * conversation.
 */
class AmityConversationChannelCreator internal constructor() {

    /**
     * A single user becomes a one-element member list.
     */
    fun withUserId(userId: String): Builder = Builder(listOf(userId))

    fun withUserIds(userIds: List<String>): Builder = Builder(userIds)

    class Builder internal constructor(private val userIds: List<String>) {
        private var displayName: String? = null
        private var avatarFileId: String? = null
        private var metadata: JsonObject? = null
        private var tags: AmityTags? = null

        fun displayName(displayName: String): Builder = apply { this.displayName = displayName }

        fun avatar(avatar: AmityImage): Builder = apply { this.avatarFileId = avatar.fileId }

        fun metadata(metadata: JsonObject): Builder = apply { this.metadata = metadata }

        fun tags(tags: AmityTags): Builder = apply { this.tags = tags }

        // Uses the creator's constructor without a channel id; userIds is never null here, while
        // the other fields stay null unless set.
        fun build(): AmityChannelCreator = AmityChannelCreator(
            AmityChannelCreator.CreationType.CONVERSATION,
            ChannelCreateOption(displayName, avatarFileId, metadata, tags, userIds)
        )
    }
}
