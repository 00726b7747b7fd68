/*
 * Specializes the live-object flow for channels: it uses the channel repository for fetch and
 * observe, CHANNEL tombstones, and the channel composer on each emission.
 */
package com.syvavia.ekosdk.internal.usecase.channel

import com.elvivik.socialcloud.sdk.chat.channel.AmityChannel
import com.elvivik.socialcloud.sdk.chat.data.channel.ChannelRepository
import com.elvivik.socialcloud.sdk.chat.domain.channel.ChannelComposerUseCase
import com.syvavia.ekosdk.AmityObjectRepository
import com.syvavia.ekosdk.internal.EkoChannelEntity
import com.syvavia.ekosdk.internal.TombstoneModelType
import com.syvavia.ekosdk.internal.usecase.LiveObjectUseCase

class ChannelLiveObjectUseCase : LiveObjectUseCase<EkoChannelEntity, AmityChannel>() {

  override fun createRepository(): AmityObjectRepository<EkoChannelEntity, AmityChannel> {
    return ChannelRepository()
  }

  override fun composeModel(model: AmityChannel): AmityChannel {
    return ChannelComposerUseCase().execute(model)
  }

  /**
   * This type is used both for the tombstone lookup and for the tombstone saved on a not-found
   * fetch, so the two stay keyed alike.
   */
  override fun tombstoneModelType(): TombstoneModelType {
    return TombstoneModelType.CHANNEL
  }

}
