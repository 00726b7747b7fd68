/*
 * Maps the server api keys of channel filters to enum values, and each value carries the
 * membership api keys it covers. The two lookups fall back differently on unknown keys: fromApiKey
 * returns MEMBER, while enumOf returns ALL.
 */
package com.elvivik.socialcloud.sdk.chat.channel

import com.elvivik.socialcloud.sdk.core.user.AmityMembershipType
import com.google.common.base.Objects
import timber.log.Timber

enum class AmityChannelFilter(val apiKey: String, val memberships: List<String>) {
    ALL("all", emptyList()),
    MEMBER("member", listOf(AmityMembershipType.MEMBER.apiKey)),
    NOT_MEMBER("notMember", listOf(AmityMembershipType.NONE.apiKey, AmityMembershipType.BANNED.apiKey));

    companion object {
        @JvmStatic
        fun fromApiKey(apiKey: String?): AmityChannelFilter {
            AmityChannelFilter.values().forEach {
                if (Objects.equal(apiKey, it.apiKey)) {
                    return it
                }
            }
            // Reached for null or unmatched keys; the new Exception only supplies a stack trace
            // for the log entry.
            Timber.e(Exception(), "unknown api key : %s of channel filter", apiKey)
            return AmityChannelFilter.MEMBER
        }

        fun enumOf(apiKey: String): AmityChannelFilter {
            return AmityChannelFilter.values().find { it.apiKey == apiKey } ?: ALL
        }
    }
}
