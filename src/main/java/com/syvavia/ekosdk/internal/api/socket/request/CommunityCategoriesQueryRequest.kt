/*
 * Holds only the paging options of a category query: a page limit and a token.
 */
package com.syvavia.ekosdk.internal.api.socket.request

internal class CommunityCategoriesQueryRequest {

    data class CommunityCategoriesQueryOptions(
        var limit: Int? = null,
        var token: String? = null
    )
}
