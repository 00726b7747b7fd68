/*
 * Sets a channel's avatar in place from FileRepository and returns the same object; a null or
 * empty avatarFileId sets avatar to null.
 */
package com.elvivik.socialcloud.sdk.chat.domain.channel

import com.elvivik.socialcloud.sdk.chat.channel.AmityChannel
import com.elvivik.socialcloud.sdk.core.data.file.FileRepository

/**
 * Attaches the cached avatar of a channel.
 */
internal class ChannelComposerUseCase {

    fun execute(channel: AmityChannel): AmityChannel {
        channel.avatar = channel.avatarFileId?.takeIf { it.isNotEmpty() }?.let { FileRepository().getImage(it) }
        return channel
    }
}
