package com.syvavia.ekosdk.internal.api.socket.request

/**
 * A page of a feed: limit for the first page, page (the server's cursor) for the next ones.
 */
internal data class FeedQueryOptions(
    var limit: Int? = null,
    var page: String? = null
)
