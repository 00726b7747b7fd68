package com.syvavia.ekosdk.internal.data.model

/**
 * Reaction counts by reaction name.
 */
class AmityReactionMap : HashMap<String, Int>() {

    fun getCount(reactionName: String): Int = get(reactionName) ?: 0
}
