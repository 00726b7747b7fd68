/*
 * Membership states keyed by the server's string. fromApiKey maps "none" and any unknown string,
 * such as "pending", to NOT_MEMBER.
 */
package com.syvavia.ekosdk.community.membership.query

/**
 * A user's membership state in a community.
 */
enum class AmityCommunityMembership(val apiKey: String) {
    MEMBER("member"),
    NOT_MEMBER("none"),
    BANNED("banned");

    companion object {
        fun fromApiKey(apiKey: String): AmityCommunityMembership =
            values().find { it.apiKey == apiKey } ?: NOT_MEMBER
    }
}
