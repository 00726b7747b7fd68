/*
 * Describes a comment query two ways: toMap lists its parameters with nulls replaced by defaults,
 * and filterQuery builds an SQL condition on comment columns, which DynamicQueryStreamKeyCreator
 * returns as the optional filter. Each read of filterQuery rebuilds the condition from the
 * constructor values.
 */
package com.syvavia.ekosdk.internal.keycreator

import com.elvivik.socialcloud.sdk.social.comment.AmityCommentSortOption

class CommentKeyCreator(
    private val referenceId: String,
    private val referenceType: String,
    private val parentId: String?,
    private val isDeleted: Boolean?,
    private val sortOption: AmityCommentSortOption
) : DynamicQueryStreamKeyCreator {

    override val filterQuery: String?
        get() = getConditionStatement(referenceId, referenceType, parentId, isDeleted)

    override fun toMap(): Map<String, Any> {
        val map = LinkedHashMap<String, Any>()
        map["referenceId"] = referenceId
        map["referenceType"] = referenceType
        // A null parentId becomes an empty string here, while the condition below turns it into
        // parentId is null.
        map["parentId"] = parentId ?: ""
        map["isDeleted"] = isDeleted ?: false
        map["sortOption"] = sortOption.apiKey
        return map
    }

    private fun getConditionStatement(
        referenceId: String,
        referenceType: String,
        parentId: String?,
        isDeleted: Boolean?
    ): String {
        // Single quotes in ids are doubled for SQL literals, so referenceId a'b becomes 'a''b'; a
        // null isDeleted adds no isDeleted clause.
        return "comment.referenceType = '" + referenceType.replace("'", "''") +
                "' and comment.referenceId = '" + referenceId.replace("'", "''") + "'" +
                (if (isDeleted == false) " and comment.isDeleted = 0"
                else (if (isDeleted == true) " and comment.isDeleted = 1"
                else "")) +
                (if (parentId != null) " and comment.parentId = '" + parentId.replace("'", "''") + "'"
                else " and comment.parentId is null")
    }

}
