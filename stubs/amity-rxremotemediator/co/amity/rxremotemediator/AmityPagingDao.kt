// Stand-in for the social SDK's companion library co.amity.rxremotemediator (not served): the
// paging DAO contract and the SQL that reads one query stream's rows in paging order.
package co.amity.rxremotemediator

import androidx.paging.PagingSource
import androidx.sqlite.db.SimpleSQLiteQuery

/**
 * A DAO whose paging source reads the rows of one table that a PageKeyedRxRemoteMediator with the
 * same query parameters and nonce has stored in amity_paging_id.
 */
interface AmityPagingDao<Entity : Any> {

    enum class Order { ASC, DESC }

    /**
     * Kotlin paging DAOs declare this as a @RawQuery. The Java DAOs that only inherit this
     * interface never page through it.
     */
    fun queryPagingData(sqlQuery: SimpleSQLiteQuery): PagingSource<Int, Entity> =
        throw UnsupportedOperationException("${javaClass.name} declares no @RawQuery queryPagingData")

    /**
     * Selects every column of tableName for the rows whose primaryKeyColumnName is one of the ids
     * stored for (queryParameters, nonce). Each additionalPrimaryKeys entry must also match its
     * column, and additionalFilter (an SQL condition on tableName) must hold. Rows come in order of
     * sortColumn when one is given, else in the order the pages put them; order picks the
     * direction. Every value is bound as a parameter.
     */
    fun generateSqlQuery(
        tableName: String,
        primaryKeyColumnName: String,
        additionalPrimaryKeys: Map<String, Any> = emptyMap(),
        queryParameters: Map<String, Any>,
        nonce: Int,
        order: Order,
        sortColumn: String? = null,
        additionalFilter: String? = null
    ): SimpleSQLiteQuery {
        val args = ArrayList<Any?>()
        val sql = StringBuilder()
        sql.append("SELECT `").append(tableName).append("`.* FROM `").append(tableName).append("`")
            .append(" INNER JOIN ").append(AmityPagingIdEntity.TABLE)
            .append(" ON ").append(AmityPagingIdEntity.TABLE).append(".id = `")
            .append(tableName).append("`.`").append(primaryKeyColumnName).append("`")
            .append(" WHERE ").append(AmityPagingIdEntity.TABLE).append(".hash = ?")
            .append(" AND ").append(AmityPagingIdEntity.TABLE).append(".nonce = ?")
        args.add(queryHash(queryParameters))
        args.add(nonce)
        for ((column, value) in additionalPrimaryKeys) {
            sql.append(" AND `").append(tableName).append("`.`").append(column).append("` = ?")
            args.add(sqlArg(value))
        }
        if (!additionalFilter.isNullOrBlank()) {
            sql.append(" AND (").append(additionalFilter).append(")")
        }
        sql.append(" ORDER BY ")
        if (!sortColumn.isNullOrBlank()) {
            sql.append("`").append(tableName).append("`.`").append(sortColumn).append("` ").append(order.name).append(", ")
        }
        sql.append(AmityPagingIdEntity.TABLE).append(".position ").append(order.name)
        return SimpleSQLiteQuery(sql.toString(), args.toTypedArray())
    }
}

private fun sqlArg(value: Any): Any = when (value) {
    is String, is Int, is Long, is Short, is Byte, is Float, is Double, is Boolean, is ByteArray -> value
    is Enum<*> -> value.name
    else -> value.toString()
}
