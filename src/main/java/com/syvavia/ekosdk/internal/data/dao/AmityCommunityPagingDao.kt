/*
 * Builds a Room paging source of communities whose query is keyed by search keyword, category,
 * filter, sort option and deletion flag.
 */
package com.syvavia.ekosdk.internal.data.dao

import androidx.paging.PagingSource
import androidx.room.Dao
import androidx.room.RawQuery
import androidx.sqlite.db.SimpleSQLiteQuery

import co.amity.rxremotemediator.AmityPagingDao
import com.elvivik.socialcloud.sdk.social.community.AmityCommunityFilter
import com.elvivik.socialcloud.sdk.social.community.AmityCommunitySortOption
import com.syvavia.ekosdk.internal.entity.CommunityEntity

@Dao
interface AmityCommunityPagingDao : AmityPagingDao<CommunityEntity> {

    /**
     * Observing the community entity makes Room invalidate the source when community rows change.
     */
    @RawQuery(observedEntities = [CommunityEntity::class])
    override fun queryPagingData(sqlQuery: SimpleSQLiteQuery): PagingSource<Int, CommunityEntity>

    /**
     * A null isDeleted is sent as false, so null and false produce the same query. The filter and
     * sort option contribute their API values, and the order stays ascending whatever sortBy is.
     */
    fun queryCommunities(keyword: String, categoryId: String, filter: AmityCommunityFilter, sortBy: AmityCommunitySortOption, isDeleted: Boolean?): PagingSource<Int, CommunityEntity> {
        val sqlQuery = generateSqlQuery(
            tableName = "community",
            primaryKeyColumnName = "communityId",
            queryParameters = mapOf("keyword" to keyword, "categoryId" to categoryId, "filter" to filter.value, "sortBy" to sortBy.apiKey, "isDeleted" to (isDeleted ?: false)) ,
            nonce = 109,
            order = AmityPagingDao.Order.ASC
        )
        return queryPagingData(sqlQuery)
    }
}
