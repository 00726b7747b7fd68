/*
 * Describes a community feed query: toMap lists target, sort, deletion flag, feed type and post
 * types, and filterQuery rebuilds an SQL condition on post columns each time it is read. The
 * target type is the community apiKey in both outputs.
 */
package com.syvavia.ekosdk.internal.keycreator

import com.elvivik.socialcloud.sdk.social.data.post.PostRepositoryHelper
import com.elvivik.socialcloud.sdk.social.feed.AmityFeedType
import com.elvivik.socialcloud.sdk.social.feed.AmityPost

class CommunityPostKeyCreator(
    private val communityId: String,
    private val sortBy: String,
    private val isDeleted: Boolean?,
    private val feedType: AmityFeedType,
    dataTypes: List<AmityPost.DataType>
) : DynamicQueryStreamKeyCreator {
    private val postTypes: List<AmityPost.DataType> = dataTypes

    override val filterQuery: String?
        get() = getConditionStatement(communityId, feedType.apiKey, isDeleted, postTypes)

    override fun toMap(): Map<String, Any> {
        val map = LinkedHashMap<String, Any>()
        map["targetId"] = communityId
        map["targetType"] = AmityPost.TargetType.COMMUNITY.apiKey
        map["sortBy"] = sortBy
        // A null isDeleted is stored as false in the map but adds no deletion clause to the SQL
        // condition.
        map["isDeleted"] = isDeleted ?: false
        map["feedType"] = feedType.apiKey
        map["postTypes"] = PostRepositoryHelper.convertPostTypesToString(postTypes)
        return map
    }

    private fun getConditionStatement(
        communityId: String,
        feedType: String,
        includeDeleted: Boolean?,
        postTypes: List<AmityPost.DataType>
    ): String {
        // With no post types the condition keeps only posts whose parentPostId is null; with types
        // it adds post.postDataType IN followed by the quoted apiKeys, plus targetId is not null
        // in place of the parent check.
        return "post.targetType = '" + AmityPost.TargetType.COMMUNITY.apiKey +
                "' and post.targetId = '" + communityId.replace("'", "''") + "'" +
                " and post.feedType = '" + feedType.replace("'", "''") + "'" +
                (if (includeDeleted == false) " and post.isDeleted = 0"
                else (if (includeDeleted == true) " and post.isDeleted = 1"
                else "")) +
                (if (postTypes.isNotEmpty()) " and post.postDataType IN (" + getPostTypesAsArrayString(postTypes) + ")"
                else "") +
                (if (postTypes.isEmpty()) " and post.parentPostId is null"
                else " and post.targetId is not null")

    }

    /**
     * Quotes each type's apiKey and puts ', ' before every entry after the first; an empty list
     * gives an empty string.
     */
    private fun getPostTypesAsArrayString(postTypes: List<AmityPost.DataType>) = StringBuilder().apply {
        postTypes.forEachIndexed { index, postType ->
            if (index == 0) append("'${postType.apiKey}'")
            else append(", '${postType.apiKey}'")
        }
    }.toString()
}
