/*
 * Body of the socket query for communities, narrowed by optional keyword, filter, category and
 * deleted flag; options always exists, built empty, so its limit and token can be set in place.
 */
package com.syvavia.ekosdk.internal.api.socket.request

import com.elvivik.socialcloud.sdk.socket.model.SocketRequest

internal data class CommunityQueryRequest(
    var keyword: String? = null,
    var filter: String? = null,
    var sortBy: String? = null,
    var categoryId: String? = null,
    var isDeleted: Boolean? = null,
    var options: CommunityQueryOptions = CommunityQueryOptions()
) : SocketRequest {

    override fun method(): String = "v3/community.query"

    data class CommunityQueryOptions(
        var limit: Int? = null,
        var token: String? = null
    )
}
