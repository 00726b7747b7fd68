package com.elvivik.socialcloud.sdk.core.data.user.paging

import androidx.paging.PagingSource
import androidx.room.Dao
import androidx.room.RawQuery
import androidx.sqlite.db.SimpleSQLiteQuery
import co.amity.rxremotemediator.AmityPagingDao
import com.elvivik.socialcloud.sdk.core.user.AmityUserSortOption
import com.syvavia.ekosdk.UserEntity
import com.syvavia.ekosdk.internal.paging.DynamicQueryStreamPagingDao

@Dao
interface UserPagingDao : DynamicQueryStreamPagingDao<UserEntity> {

    @RawQuery(observedEntities = [UserEntity::class])
    override fun queryPagingData(sqlQuery: SimpleSQLiteQuery): PagingSource<Int, UserEntity>

    /**
     * The users a user query of the same keyword and sort fetched (the pages a UserQueryToken of
     * those values holds), in the sort's order.
     */
    fun getUserPagingSource(keyword: String?, sortBy: AmityUserSortOption): PagingSource<Int, UserEntity> {
        return queryPagingData(
            generateSqlQuery(
                tableName = "user",
                primaryKeyColumnName = "userId",
                additionalPrimaryKeys = emptyMap(),
                queryParameters = mapOf("keyword" to (keyword ?: ""), "sortBy" to sortBy.apiKey),
                nonce = NONCE,
                order = if (sortBy == AmityUserSortOption.LAST_CREATED) AmityPagingDao.Order.DESC else AmityPagingDao.Order.ASC,
                sortColumn = if (sortBy == AmityUserSortOption.DISPLAYNAME) "displayName" else "createdAt",
                additionalFilter = null
            )
        )
    }

    companion object {
        /**
         * The nonce a user query's mediator stores its pages under.
         */
        const val NONCE = 101
    }
}
