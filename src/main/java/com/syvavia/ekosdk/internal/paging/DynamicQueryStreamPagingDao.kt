/*
 * Declares a DAO contract whose default method builds the paged SQL query for dynamic query
 * streams from a key creator. generateQueryStreamSQL unpacks the key creator and calls
 * generateSqlQuery, which passes every argument unchanged to the AmityPagingDao default.
 */
package com.syvavia.ekosdk.internal.paging

import androidx.sqlite.db.SimpleSQLiteQuery

import co.amity.rxremotemediator.AmityPagingDao
import co.amity.rxremotemediator.AmityPagingDao.Order

import com.syvavia.ekosdk.internal.keycreator.DynamicQueryStreamKeyCreator

interface DynamicQueryStreamPagingDao<Entity : Any> : AmityPagingDao<Entity> {

    fun generateQueryStreamSQL(
            tableName: String,
            primaryKeyColumnName: String,
            additionalPrimaryKeys: Map<String, Any> = emptyMap(),
            dynamicQueryStreamKeyCreator: DynamicQueryStreamKeyCreator,
            nonce: Int,
            order: Order,
            sortColumn: String? = null
    ): SimpleSQLiteQuery {
        // The key creator's map becomes the query parameters and its filterQuery becomes the
        // additional filter. The call dispatches virtually, so an implementing DAO's own
        // generateSqlQuery override would build this SQL instead.
        return generateSqlQuery(tableName, primaryKeyColumnName, additionalPrimaryKeys, dynamicQueryStreamKeyCreator.toMap(), nonce, order, sortColumn, dynamicQueryStreamKeyCreator.filterQuery)
    }

    @Deprecated(message = "use generateQueryStreamSQL")
    override fun generateSqlQuery(
            tableName: String,
            primaryKeyColumnName: String,
            additionalPrimaryKeys: Map<String, Any>,
            queryParameters: Map<String, Any>,
            nonce: Int,
            order: Order,
            sortColumn: String?,
            additionalFilter: String?
    ): SimpleSQLiteQuery {
        return super.generateSqlQuery(tableName, primaryKeyColumnName, additionalPrimaryKeys, queryParameters, nonce, order, sortColumn, additionalFilter)
    }

}
