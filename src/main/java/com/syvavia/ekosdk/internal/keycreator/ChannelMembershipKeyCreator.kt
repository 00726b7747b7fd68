package com.syvavia.ekosdk.internal.keycreator

import com.elvivik.socialcloud.sdk.core.permission.AmityRoles
import com.elvivik.socialcloud.sdk.core.user.AmityMembershipType

/**
 * The members of one channel, narrowed by membership and muted state here; roles and keyword (set
 * for a member search) are matched by the server only, as roles are not stored locally, so they are
 * part of the key but not of the filter.
 */
class ChannelMembershipKeyCreator(
    private val channelId: String,
    private val memberships: List<AmityMembershipType>,
    private val isMuted: Boolean?,
    private val roles: AmityRoles,
    private val sortBy: String? = null,
    private val keyword: String? = null
) : DynamicQueryStreamKeyCreator {

    override val filterQuery: String?
        get() = "channel_membership.channelId = '${channelId.replace("'", "''")}'" +
            (if (memberships.isEmpty()) ""
            else " and channel_membership.membership IN (${memberships.map { it.apiKey }.toSqlArray()})") +
            when (isMuted) {
                true -> " and channel_membership.isMuted = 1"
                false -> " and channel_membership.isMuted = 0"
                null -> ""
            }

    override fun toMap(): Map<String, Any> {
        return mapOf(
            "channelId" to channelId,
            "memberships" to memberships.map { it.apiKey },
            "isMuted" to (isMuted?.toString() ?: "null"),
            "roles" to roles,
            "sortBy" to (sortBy ?: ""),
            "search" to (keyword ?: "")
        )
    }
}
