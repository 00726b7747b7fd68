/*
 * Sort orders for user feeds, each with its server key.
 */
package com.elvivik.socialcloud.sdk.social.feed

enum class AmityUserFeedSortOption(val apiKey: String) {
    FIRST_CREATED("firstCreated"),
    LAST_CREATED("lastCreated")
}
