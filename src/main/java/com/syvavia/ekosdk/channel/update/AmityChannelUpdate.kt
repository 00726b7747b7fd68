package com.syvavia.ekosdk.channel.update

import com.elvivik.socialcloud.sdk.chat.channel.AmityChannel
import com.elvivik.socialcloud.sdk.chat.data.channel.ChannelRepository
import com.syvavia.core.utils.toV2
import com.syvavia.ekosdk.internal.repository.channel.ChannelUpdateOption
import io.reactivex.Single

/**
 * A channel update ready to be sent; update() sends it and emits the updated channel.
 */
class AmityChannelUpdate internal constructor(
    private val channelId: String,
    private val option: ChannelUpdateOption
) {
    fun update(): Single<AmityChannel> = ChannelRepository().updateChannel(channelId, option).toV2()
}
