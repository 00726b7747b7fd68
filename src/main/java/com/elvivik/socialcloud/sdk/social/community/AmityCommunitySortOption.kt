/*
 * Sort order for community queries; apiKey is the value sent.
 */
package com.elvivik.socialcloud.sdk.social.community

enum class AmityCommunitySortOption(val apiKey: String) {
    DISPLAY_NAME("displayName"),
    FIRST_CREATED("firstCreated"),
    LAST_CREATED("lastCreated")
}
