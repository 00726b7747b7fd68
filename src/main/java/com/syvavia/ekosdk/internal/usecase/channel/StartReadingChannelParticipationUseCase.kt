/*
 * Starts reading a channel through AmityChannelReader.
 */
package com.syvavia.ekosdk.internal.usecase.channel

import com.syvavia.ekosdk.internal.init.AmityChannelReader

internal class StartReadingChannelParticipationUseCase {

    /**
     * Returns whatever startReading returns.
     */
    fun execute(channelId: String) =
        AmityChannelReader.startReading(channelId)
}
