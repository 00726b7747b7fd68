/*
 * Describes a user feed query: toMap lists the user target, sort, deletion flag and post types,
 * and filterQuery rebuilds an SQL condition on post columns with the target type fixed to the user
 * apiKey.
 */
package com.syvavia.ekosdk.internal.keycreator

import com.elvivik.socialcloud.sdk.social.data.post.PostRepositoryHelper
import com.elvivik.socialcloud.sdk.social.feed.AmityPost

class UserPostKeyCreator(
    private val userId: String,
    private val sortBy: String,
    private val isDeleted: Boolean?,
    private val postTypes: List<AmityPost.DataType>
) : DynamicQueryStreamKeyCreator {
    override val filterQuery: String?
        get() = getConditionStatement(userId, isDeleted, postTypes)

    override fun toMap(): Map<String, Any> {
        val map = LinkedHashMap<String, Any>()
        map["targetId"] = userId
        map["targetType"] = AmityPost.TargetType.USER.apiKey
        map["sortBy"] = sortBy
        // A null isDeleted becomes false in the map but leaves the SQL without a deletion clause.
        map["isDeleted"] = isDeleted ?: false
        map["postTypes"] = PostRepositoryHelper.convertPostTypesToString(postTypes)
        return map
    }

    private fun getConditionStatement(
        userId: String,
        includeDeleted: Boolean?,
        postTypes: List<AmityPost.DataType>
    ): String {
        // Same shape as the community condition minus the feedType clause: an empty postTypes list
        // keeps only posts with a null parentPostId, otherwise types are matched with IN and
        // targetId is not null is added.
        return "post.targetType = '" + AmityPost.TargetType.USER.apiKey +
                "' and post.targetId = '" + userId.replace("'", "''") + "'" +
                (if (includeDeleted == false) " and post.isDeleted = 0"
                else (if (includeDeleted == true) " and post.isDeleted = 1"
                else "")) +
                (if (postTypes.isNotEmpty()) " and post.postDataType IN (" + getPostTypesAsArrayString(postTypes) + ")"
                else "") +
                (if (postTypes.isEmpty()) " and post.parentPostId is null"
                else " and post.targetId is not null")

    }

    /**
     * Public here, unlike the community version; joins each quoted apiKey with ', ' and returns an
     * empty string for no types.
     */
    fun getPostTypesAsArrayString(postTypes: List<AmityPost.DataType>) = StringBuilder().apply {
        postTypes.forEachIndexed { index, postType ->
            if (index == 0) append("'${postType.apiKey}'")
            else append(", '${postType.apiKey}'")
        }
    }.toString()

}
