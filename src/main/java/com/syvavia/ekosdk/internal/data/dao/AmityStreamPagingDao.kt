/*
 * Room paging of streams filtered by status. queryStreamList passes the stream table, its key
 * column, a StreamKeyCreator over the statuses, the StreamMediator nonce and a createdAt
 * descending order to the inherited generateQueryStreamSQL. It then runs the result through the
 * @RawQuery queryPagingData.
 */
package com.syvavia.ekosdk.internal.data.dao

import androidx.paging.PagingSource
import androidx.room.Dao
import androidx.room.RawQuery
import androidx.sqlite.db.SimpleSQLiteQuery
import co.amity.rxremotemediator.AmityPagingDao
import com.elvivik.socialcloud.sdk.video.data.stream.StreamMediator
import com.syvavia.ekosdk.internal.entity.EkoStreamEntity
import com.syvavia.ekosdk.internal.keycreator.StreamKeyCreator
import com.syvavia.ekosdk.internal.paging.DynamicQueryStreamPagingDao

@Dao
interface AmityStreamPagingDao : DynamicQueryStreamPagingDao<EkoStreamEntity> {

    /**
     * observedEntities tells Room which table the raw query reads, so the PagingSource is
     * invalidated when stream rows change.
     */
    @RawQuery(observedEntities = [EkoStreamEntity::class])
    override fun queryPagingData(sqlQuery: SimpleSQLiteQuery): PagingSource<Int, EkoStreamEntity>

    /**
     * The streams with one of the statuses that the StreamMediator of the same statuses fetched,
     * newest first.
     */
    fun queryStreamList(statuses: List<String>): PagingSource<Int, EkoStreamEntity> {
        // Table and column names are literal strings that go unchecked until run time and must
        // match the stream entity.
        return queryPagingData(
            generateQueryStreamSQL(
                tableName = "stream",
                primaryKeyColumnName = "streamId",
                dynamicQueryStreamKeyCreator = StreamKeyCreator(statuses),
                nonce = StreamMediator.NONCE,
                order = AmityPagingDao.Order.DESC,
                sortColumn = "createdAt"
            )
        )
    }
}
