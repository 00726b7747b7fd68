package com.syvavia.ekosdk.internal.data.dao

import androidx.sqlite.db.SimpleSQLiteQuery
import io.reactivex.Maybe

/**
 * A DAO of page tokens kept in one table, one row per page of each query. Implementations name the
 * table and declare queryToken as a @RawQuery on it.
 */
interface AmityPagingTokenDao<Token : Any> {

    fun tableName(): String

    fun queryToken(query: SimpleSQLiteQuery): Maybe<Token>

    /**
     * The token of page pageNumber of the query whose columns equal primaryKeys; values are bound
     * as parameters.
     */
    fun getQueryTokenByPageNumber(primaryKeys: Map<String, Any?>, pageNumber: Int): Maybe<Token> {
        val args = ArrayList<Any?>()
        val where = StringBuilder()
        primaryKeys.forEach { (column, value) ->
            where.append("`").append(column).append("` ")
            if (value == null) {
                where.append("IS NULL AND ")
            } else {
                where.append("= ? AND ")
                args.add(if (value is Boolean) (if (value) 1 else 0) else value.toString())
            }
        }
        where.append("pageNumber = ?")
        args.add(pageNumber)
        return queryToken(SimpleSQLiteQuery("SELECT * FROM ${tableName()} WHERE $where LIMIT 1", args.toTypedArray()))
    }
}
