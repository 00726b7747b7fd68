package com.syvavia.ekosdk.internal.keycreator

/**
 * Describes one query stream: toMap() identifies it (and is hashed into its stream id), the
 * optional filter restricts the local rows it pages over.
 */
interface QueryStreamKeyCreator {

    fun toMap(): Map<String, Any>

    fun optionalFilterQuery(): String? = null
}
