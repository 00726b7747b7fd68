package com.syvavia.ekosdk.internal.token

import co.amity.rxremotemediator.AmityQueryToken
import com.syvavia.ekosdk.internal.keycreator.QueryStreamKeyCreator

/**
 * One fetched page of a query stream, keyed by the key creator's map.
 */
open class QueryStreamQueryToken(
    queryStreamKeyCreator: QueryStreamKeyCreator,
    nextToken: String?,
    previousToken: String?,
    ids: List<String>
) : AmityQueryToken(
    queryMap = queryStreamKeyCreator.toMap(),
    iDs = ids,
    next = nextToken,
    previous = previousToken
)
