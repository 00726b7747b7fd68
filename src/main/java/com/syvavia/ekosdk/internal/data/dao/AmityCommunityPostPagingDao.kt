/*
 * Builds a Room paging source of posts for one community feed, filtered by feed type, post data
 * types, deletion flag and sort key through the shared query-stream SQL generator.
 */
package com.syvavia.ekosdk.internal.data.dao

import androidx.paging.PagingSource
import androidx.room.Dao
import androidx.room.RawQuery
import androidx.sqlite.db.SimpleSQLiteQuery

import co.amity.rxremotemediator.AmityPagingDao.Order
import com.elvivik.socialcloud.sdk.social.feed.AmityCommunityFeedSortOption
import com.elvivik.socialcloud.sdk.social.feed.AmityFeedType
import com.elvivik.socialcloud.sdk.social.feed.AmityPost
import com.syvavia.ekosdk.internal.PostEntity
import com.syvavia.ekosdk.internal.keycreator.CommunityPostKeyCreator
import com.syvavia.ekosdk.internal.paging.DynamicQueryStreamPagingDao

@Dao
interface AmityCommunityPostPagingDao : DynamicQueryStreamPagingDao<PostEntity> {
    /**
     * Room invalidates the returned source whenever post rows change.
     */
    @RawQuery(observedEntities = [PostEntity::class])
    override fun queryPagingData(sqlQuery: SimpleSQLiteQuery): PagingSource<Int, PostEntity>

    fun getCommunityPostPagingSource(communityId: String, feedType: AmityFeedType, isDeleted: Boolean?, sortBy: String, postTypes: List<AmityPost.DataType>): PagingSource<Int, PostEntity> {
        // The sort key is compared as a raw string, so only the exact LAST_CREATED API key gives
        // newest-first order. Any other value, including unknown keys, sorts ascending by
        // createdAt.
        val order = if (AmityCommunityFeedSortOption.LAST_CREATED.apiKey == sortBy) {
            Order.DESC
        } else {
            Order.ASC
        }
        // Only the key creator narrows the rows; no query-parameter map is supplied here.
        return queryPagingData(
            generateQueryStreamSQL(
                "post",
                "postId",
                dynamicQueryStreamKeyCreator = CommunityPostKeyCreator(
                    communityId = communityId,
                    sortBy = sortBy,
                    isDeleted = isDeleted,
                    feedType = feedType,
                    dataTypes = postTypes
                ),
                nonce = 107,
                order = order,
                sortColumn = "createdAt"
            )
        )
    }
}
