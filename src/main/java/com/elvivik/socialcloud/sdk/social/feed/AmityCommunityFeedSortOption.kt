/*
 * Sort orders for community feeds, each with its server key.
 */
package com.elvivik.socialcloud.sdk.social.feed

enum class AmityCommunityFeedSortOption(val apiKey: String) {
    FIRST_CREATED("firstCreated"),
    LAST_CREATED("lastCreated")
}
