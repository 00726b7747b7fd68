/*
 * Mutes the chosen users in a channel.
 */
package com.syvavia.ekosdk.internal.usecase.channel

import com.elvivik.socialcloud.sdk.chat.data.channel.membership.ChannelMembershipRepository
import io.reactivex.rxjava3.core.Completable
import org.joda.time.Duration

internal class MuteUsersChannelUseCase {

    /**
     * All userIds share one timeout and one repository call.
     */
    fun execute(channelId: String, timeout: Duration, userIds: List<String>): Completable =
        ChannelMembershipRepository().muteChannelUsers(channelId, timeout, userIds)
}
