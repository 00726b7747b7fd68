/*
 * Sort order for membership queries; apiKey is the value sent.
 */
package com.elvivik.socialcloud.sdk.social.community

enum class AmityCommunityMembershipSortOption(val apiKey: String) {
    FIRST_CREATED("firstCreated"),
    LAST_CREATED("lastCreated")
}
