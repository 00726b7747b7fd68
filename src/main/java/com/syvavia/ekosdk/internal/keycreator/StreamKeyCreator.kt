/*
 * Filters local stream rows to the given statuses, each quoted and escaped by toSqlArray; toMap
 * holds the list.
 */
package com.syvavia.ekosdk.internal.keycreator

class StreamKeyCreator(
    private val statuses: List<String>
) : DynamicQueryStreamKeyCreator {

    override val filterQuery: String?
        get() = "stream.status IN (${statuses.toSqlArray()})"

    override fun toMap(): Map<String, Any> {
        return mapOf("statuses" to statuses)
    }
}
