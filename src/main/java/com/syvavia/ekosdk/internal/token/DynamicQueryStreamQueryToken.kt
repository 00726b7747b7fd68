package com.syvavia.ekosdk.internal.token

import com.syvavia.ekosdk.internal.keycreator.DynamicQueryStreamKeyCreator

/**
 * One fetched page of a query stream whose local rows are also filtered by the key creator's
 * filter; cachedKeySet holds the ids of the page's rows.
 */
class DynamicQueryStreamQueryToken(
    dynamicQueryStreamKeyCreator: DynamicQueryStreamKeyCreator,
    nextToken: String?,
    previousToken: String?,
    cachedKeySet: List<String>
) : QueryStreamQueryToken(dynamicQueryStreamKeyCreator, nextToken, previousToken, cachedKeySet)
