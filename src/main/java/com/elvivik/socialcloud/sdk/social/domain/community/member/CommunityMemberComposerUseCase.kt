/*
 * Sets the user for a member's userId in place and returns that member, so the result is the
 * argument itself.
 */
package com.elvivik.socialcloud.sdk.social.domain.community.member

import com.elvivik.socialcloud.sdk.core.data.user.UserRepository
import com.elvivik.socialcloud.sdk.social.community.AmityCommunityMember

/**
 * Attaches the cached user of a community member.
 */
class CommunityMemberComposerUseCase {

    fun execute(member: AmityCommunityMember): AmityCommunityMember {
        member.user = UserRepository().getUser(member.userId)
        return member
    }
}
