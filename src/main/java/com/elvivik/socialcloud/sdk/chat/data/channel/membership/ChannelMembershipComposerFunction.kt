/*
 * Adapts a stored membership entity into the public channel member model for the PagedList path,
 * chaining the model mapper and the member composer use case with new instances per item.
 */
package com.elvivik.socialcloud.sdk.chat.data.channel.membership

import androidx.arch.core.util.Function
import com.elvivik.socialcloud.sdk.chat.channel.AmityChannelMember
import com.elvivik.socialcloud.sdk.chat.domain.channel.membership.ChannelMemberComposerUseCase
import com.syvavia.ekosdk.internal.entity.ChannelMembershipEntity

@Deprecated("To be removed along with PagedList")
class ChannelMembershipComposerFunction : Function<ChannelMembershipEntity, AmityChannelMember> {

    override fun apply(input: ChannelMembershipEntity): AmityChannelMember {
        return ChannelMemberComposerUseCase().execute(ChannelMembershipModelMapper().map(input))
    }
}
