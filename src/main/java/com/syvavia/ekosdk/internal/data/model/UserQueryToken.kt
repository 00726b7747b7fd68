/*
 * Paging token for user queries. The keyword and sortBy go into the query map, and the cursors and
 * ids go straight to the base token.
 */
package com.syvavia.ekosdk.internal.data.model

import co.amity.rxremotemediator.AmityQueryToken

class UserQueryToken(
    val keyword: String,
    val sortBy: String,
    next: String? = null,
    previous: String? = null,
    ids: List<String> = emptyList()
) : AmityQueryToken(
    queryMap = mapOf("keyword" to keyword, "sortBy" to sortBy),
    iDs =ids,
    next = next,
    previous = previous,
)
