/*
 * Sort orders for channel lists, each holding its string form in apiKey.
 */
package com.elvivik.socialcloud.sdk.chat.channel

enum class AmityChannelSortOption(val apiKey: String) {
    LAST_ACTIVITY("lastActivity"),
    LAST_CREATED("lastCreated"),
    DISPLAY_NAME("displayName")
}
