/*
 * Describes a community membership query: toMap gives its parameters with null lists and strings
 * replaced by empty values, and optionalFilterQuery limits local rows to one community.
 */
package com.syvavia.ekosdk.internal.keycreator

import com.elvivik.socialcloud.sdk.core.permission.AmityRoles
import com.syvavia.ekosdk.community.membership.query.AmityCommunityMembership

class CommunityMembershipKeyCreator(
    private val communityId: String,
    private val roles: AmityRoles,
    private val filters: List<AmityCommunityMembership>?,
    private val sortBy: String?,
    private val keyword: String?
) : QueryStreamKeyCreator {
    override fun toMap(): Map<String, Any> {
        return mapOf(
            "communityId" to communityId,
            "roles" to roles,
            "memberships" to (filters ?: emptyList()),
            "sortBy" to (sortBy ?: ""),
            "search" to (keyword ?: "")
        )
    }

    override fun optionalFilterQuery(): String {
        // Only communityId enters the SQL, with quotes doubled; roles, memberships, sortBy and
        // search appear only in the map.
        return "community_membership.communityId = '${communityId.replace("'", "''")}'"
    }
}
