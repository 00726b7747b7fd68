/*
 * Collects optional channel edits for one channel id and packs them into an AmityChannelUpdate
 * through a ChannelUpdateOption. Each field stays null until its setter runs, so build() passes
 * null for anything not set.
 */
package com.elvivik.socialcloud.sdk.chat.channel

import com.elvivik.socialcloud.sdk.core.AmityTags
import com.elvivik.socialcloud.sdk.core.file.AmityImage
import com.syvavia.ekosdk.channel.update.AmityChannelUpdate
import com.syvavia.ekosdk.internal.repository.channel.ChannelUpdateOption
import com.google.gson.JsonObject

class AmityChannelWithChannelIdUpdate {

    class Builder(private val channelId: String) {
        private var displayName: String? = null
        private var avatarFileId: String? = null
        private var metadata: JsonObject? = null
        private var tags: AmityTags? = null

        fun displayName(displayName: String) = apply {
            this.displayName = displayName
        }

        /**
         * Only the image's fileId is kept, and the AmityImage object itself is not passed on.
         */
        fun avatar(avatar: AmityImage) = apply { avatarFileId = avatar.fileId }

        fun metadata(metadata: JsonObject) = apply { this.metadata = metadata }
        fun tags(tags: AmityTags) = apply { this.tags = tags }
        fun build(): AmityChannelUpdate {
            val option =
                ChannelUpdateOption(displayName, avatarFileId, metadata, tags)
            return AmityChannelUpdate(channelId, option)
        }
    }
}
