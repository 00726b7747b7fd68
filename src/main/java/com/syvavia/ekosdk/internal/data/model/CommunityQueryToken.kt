package com.syvavia.ekosdk.internal.data.model

import co.amity.rxremotemediator.AmityQueryToken

/**
 * One fetched page of a community list query; the query map holds the same keys the community
 * paging DAO queries with.
 */
class CommunityQueryToken(
    val keyword: String,
    val categoryId: String,
    val filter: String,
    val sortBy: String,
    val isDeleted: Boolean,
    nextToken: String?,
    previousToken: String?,
    communityIds: List<String>
) : AmityQueryToken(
    queryMap = mapOf(
        "keyword" to keyword,
        "categoryId" to categoryId,
        "filter" to filter,
        "sortBy" to sortBy,
        "isDeleted" to isDeleted
    ),
    iDs = communityIds,
    next = nextToken,
    previous = previousToken
)
