package com.syvavia.ekosdk.internal.keycreator

/**
 * Quotes each item and doubles its quotes, e.g. [a, b'c] gives 'a', 'b''c'.
 */
fun List<String>.toSqlArray(): String =
    this.map { "'${it.replace("'", "''")}'" }.joinToString(", ")

/**
 * A query stream whose local rows are always filtered by an SQL condition.
 */
interface DynamicQueryStreamKeyCreator : QueryStreamKeyCreator {

    val filterQuery: String?

    override fun optionalFilterQuery(): String? = filterQuery
}
