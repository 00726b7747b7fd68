package com.elvivik.socialcloud.sdk.social.community

import com.syvavia.ekosdk.community.membership.query.AmityCommunityMembership

/**
 * Which members a membership query returns; memberships are the api's membership states.
 */
enum class AmityCommunityMembershipFilter(val memberships: List<String>) {
    ALL(listOf(AmityCommunityMembership.MEMBER.apiKey, AmityCommunityMembership.BANNED.apiKey)),
    MEMBER(listOf(AmityCommunityMembership.MEMBER.apiKey)),
    BANNED(listOf(AmityCommunityMembership.BANNED.apiKey))
}
