/*
 * Stops reading a channel through AmityChannelReader.
 */
package com.syvavia.ekosdk.internal.usecase.channel

import com.syvavia.ekosdk.internal.init.AmityChannelReader

internal class StopReadingChannelParticipationUseCase {

    /**
     * Returns whatever stopReading returns.
     */
    fun execute(channelId: String) =
        AmityChannelReader.stopReading(channelId)
}
