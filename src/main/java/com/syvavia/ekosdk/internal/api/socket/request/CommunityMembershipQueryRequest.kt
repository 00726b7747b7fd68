/*
 * Body of the socket query for the members of one community, narrowed by optional roles,
 * memberships and keyword.
 */
package com.syvavia.ekosdk.internal.api.socket.request

import com.elvivik.socialcloud.sdk.socket.model.SocketRequest

internal data class CommunityMembershipQueryRequest(
    var communityId: String,
    var roles: List<String>? = null,
    var memberships: List<String>? = null,
    var options: CommunityMembershipQueryOptions? = null,
    var keyword: String? = null
) : SocketRequest {

    override fun method(): String = "v3/community.membership.query"

    /**
     * Paging of the query: limit sizes a page, token picks a later one; here options itself may be
     * null.
     */
    data class CommunityMembershipQueryOptions(
        var limit: Int? = null,
        var token: String? = null
    )
}
