/*
 * Declares a DAO contract whose default method builds the paged SQL query for query streams from a
 * key creator, with no sort column. The older generateSqlQuery entry point is marked deprecated
 * and only forwards its arguments to the library default.
 */
package com.syvavia.ekosdk.internal.paging

import androidx.sqlite.db.SimpleSQLiteQuery

import co.amity.rxremotemediator.AmityPagingDao
import co.amity.rxremotemediator.AmityPagingDao.Order

import com.syvavia.ekosdk.internal.keycreator.QueryStreamKeyCreator

interface QueryStreamPagingDao<Entity : Any> : AmityPagingDao<Entity> {

    /**
     * The library default is called through super, so an implementing DAO that overrides
     * generateSqlQuery does not change the SQL built here. additionalPrimaryKeys defaults to an
     * empty map.
     */
    fun generateQueryStreamSQL(
        tableName: String,
        primaryKeyColumnName: String,
        additionalPrimaryKeys: Map<String, Any> = emptyMap(),
        queryStreamKeyCreator: QueryStreamKeyCreator,
        nonce: Int,
        order: Order
    ): SimpleSQLiteQuery {
        // Calls the AmityPagingDao default directly rather than the deprecated override here.
        // Arguments other than these take the library defaults, and the key creator's optional
        // filter is passed as the additional filter.
        return super.generateSqlQuery(
            tableName = tableName,
            primaryKeyColumnName = primaryKeyColumnName,
            additionalPrimaryKeys = additionalPrimaryKeys,
            queryParameters = queryStreamKeyCreator.toMap(),
            nonce = nonce,
            order = order,
            sortColumn = null,
            additionalFilter = queryStreamKeyCreator.optionalFilterQuery()
        )
    }

    /**
     * Forwards every argument unchanged to the AmityPagingDao default.
     */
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
