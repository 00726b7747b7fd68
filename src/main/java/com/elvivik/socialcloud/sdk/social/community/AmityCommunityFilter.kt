package com.elvivik.socialcloud.sdk.social.community

/**
 * Which communities a query returns, by the current user's membership; value is the api's filter.
 */
enum class AmityCommunityFilter(val value: String) {
    ALL("all"),
    MEMBER("member"),
    NOT_MEMBER("notMember")
}
