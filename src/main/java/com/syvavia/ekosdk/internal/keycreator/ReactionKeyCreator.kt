/*
 * Describes a reaction query on one referenced item: toMap gives id, reaction name and reference
 * type value, and filterQuery builds an SQL condition on reaction columns, optionally narrowed to
 * one reaction name.
 */
package com.syvavia.ekosdk.internal.keycreator

import com.elvivik.socialcloud.sdk.core.reaction.ReactionReferenceType

class ReactionKeyCreator(
    val referenceType: ReactionReferenceType,
    val referenceId: String,
    val reactionName: String?
) : DynamicQueryStreamKeyCreator {
    override val filterQuery: String?
        get() = getConditionStatement(referenceType, referenceId, reactionName)

    override fun toMap(): Map<String, Any> {
        return mapOf(
            "referenceId" to referenceId,
            "reactionName" to (reactionName ?: ""),
            "referenceType" to referenceType.value
        )
    }

    private fun getConditionStatement(
        referenceType: ReactionReferenceType,
        referenceId: String,
        reactionName: String?
    ): String {
        // A null or empty reactionName adds no name clause, so every reaction on the reference
        // matches; the map stores it as an empty string.
        return "reaction.referenceType = '" + referenceType.value +
                "' and reaction.referenceId = '" + referenceId.replace("'", "''") + "'" +
                (if (!reactionName.isNullOrEmpty()) " and reaction.reactionName = '${reactionName.replace("'", "''")}'" else "")
    }
}
