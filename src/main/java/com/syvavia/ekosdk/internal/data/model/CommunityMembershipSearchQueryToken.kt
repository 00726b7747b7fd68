package com.syvavia.ekosdk.internal.data.model

import co.amity.rxremotemediator.AmityQueryToken
import com.elvivik.socialcloud.sdk.core.permission.AmityRoles
import com.syvavia.ekosdk.community.membership.query.AmityCommunityMembership

/**
 * One fetched page of a community member search. A null filters value is keyed as an empty list
 * and a null keyword as "", as the membership paging DAO searches with.
 */
class CommunityMembershipSearchQueryToken(
    val communityId: String,
    val roles: AmityRoles,
    val filters: List<AmityCommunityMembership>?,
    val keyword: String?,
    nextToken: String?,
    previousToken: String?,
    userIds: List<String>
) : AmityQueryToken(
    queryMap = mapOf(
        "communityId" to communityId,
        "roles" to roles,
        "memberships" to (filters ?: emptyList<AmityCommunityMembership>()),
        "search" to (keyword ?: "")
    ),
    iDs = userIds,
    next = nextToken,
    previous = previousToken
)
