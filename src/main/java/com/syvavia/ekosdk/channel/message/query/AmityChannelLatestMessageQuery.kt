/*
 * Query for one channel's newest message. query hands the channel id and the deleted filter to
 * GetLatestMessageUseCase and converts the result with toV2.
 */
package com.syvavia.ekosdk.channel.message.query

import com.elvivik.socialcloud.sdk.chat.message.AmityMessage
import com.syvavia.core.utils.toV2
import com.syvavia.ekosdk.internal.usecase.message.GetLatestMessageUseCase
import io.reactivex.Flowable

/**
 * The newest message of a channel, updated as messages arrive.
 */
class AmityChannelLatestMessageQuery private constructor(
    private val channelId: String,
    private val isDeleted: Boolean?
) {
    fun query(): Flowable<AmityMessage> = GetLatestMessageUseCase().execute(channelId, isDeleted).toV2()

    class Builder internal constructor(private val channelId: String) {
        // Without a call to includeDeleted the filter stays null, the same as
        // includeDeleted(true).
        private var isDeleted: Boolean? = null

        // true stores null and false stores false, so no call ever stores true.
        fun includeDeleted(includeDeleted: Boolean): Builder = apply { this.isDeleted = if (includeDeleted) null else false }

        fun build(): AmityChannelLatestMessageQuery = AmityChannelLatestMessageQuery(channelId, isDeleted)
    }
}
