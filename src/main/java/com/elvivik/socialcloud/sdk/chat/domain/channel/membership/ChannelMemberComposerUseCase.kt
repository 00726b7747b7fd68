/*
 * Sets a member's user in place from UserRepository and returns the same instance, so callers see
 * the change on the object they passed.
 */
package com.elvivik.socialcloud.sdk.chat.domain.channel.membership

import com.elvivik.socialcloud.sdk.chat.channel.AmityChannelMember
import com.elvivik.socialcloud.sdk.core.data.user.UserRepository

/**
 * Attaches the cached user of a channel member.
 */
internal class ChannelMemberComposerUseCase {

    fun execute(member: AmityChannelMember): AmityChannelMember {
        member.user = UserRepository().getUser(member.userId)
        return member
    }
}
