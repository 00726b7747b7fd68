/*
 * Describes a following-list query for one user: toMap gives the user id and the filter's apiKey,
 * and filterQuery matches user_follow rows whose sourceUserId is that user and whose status is
 * among the filter's statuses.
 */
package com.syvavia.ekosdk.internal.keycreator

import com.elvivik.socialcloud.sdk.core.user.AmityFollowStatusFilter

class FollowingKeyCreator(
    private val userId: String,
    private val followStatusFilter: AmityFollowStatusFilter
) : DynamicQueryStreamKeyCreator {

    override val filterQuery: String?
        get() = getConditionStatement()

    override fun toMap(): Map<String, Any> {
        return mapOf(
            "userId" to userId,
            "followStatusFilter" to followStatusFilter.apiKey
        )
    }

    private fun getConditionStatement(): String {
        // Differs from the FollowerKeyCreator condition only in matching sourceUserId instead of
        // targetUserId.
        return "user_follow.sourceUserId = '${userId.replace("'", "''")}'" +
                " and user_follow.status IN (${getFollowStatusesAsArrayString()})"
    }

    private fun getFollowStatusesAsArrayString() = StringBuilder().apply {
        followStatusFilter.statuses.forEachIndexed { index, status ->
            if (index == 0) append("'$status'")
            else append(", '$status'")
        }
    }.toString()
}
