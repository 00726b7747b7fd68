/*
 * Body of the v4 socket query for one user's feed; options starts as an empty FeedQueryOptions, so
 * its limit and page are set in place.
 */
package com.syvavia.ekosdk.internal.api.socket.request

import com.elvivik.socialcloud.sdk.socket.model.SocketRequest

internal data class UserFeedQueryRequest(
    var userId: String,
    var sortBy: String? = null,
    var isDeleted: Boolean? = null,
    var options: FeedQueryOptions = FeedQueryOptions()
) : SocketRequest {
    override fun method(): String = "v4/feed.queryUserFeed"
}
