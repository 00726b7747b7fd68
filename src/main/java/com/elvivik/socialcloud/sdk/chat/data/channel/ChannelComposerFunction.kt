package com.elvivik.socialcloud.sdk.chat.data.channel

import androidx.arch.core.util.Function
import com.elvivik.socialcloud.sdk.chat.channel.AmityChannel
import com.syvavia.ekosdk.internal.EkoChannelEntity
import com.elvivik.socialcloud.sdk.chat.domain.channel.ChannelComposerUseCase

/**
 * Adapter for PagedList mapping: maps the entity to a model first, then composes it.
 */
@Deprecated("To be removed with PagedList")
internal class ChannelComposerFunction : Function<EkoChannelEntity, AmityChannel> {
    override fun apply(input: EkoChannelEntity): AmityChannel {
        return ChannelComposerUseCase().execute(ChannelModelMapper().map(input))
    }
}
