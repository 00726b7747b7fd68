/*
 * Sort orders for channel member lists; ChannelMembershipMediator sends apiKey as the sortBy
 * parameter.
 */
package com.elvivik.socialcloud.sdk.chat.channel

enum class AmityChannelMembershipSortOption(val apiKey: String) {
    FIRST_CREATED("firstCreated"),
    LAST_CREATED("lastCreated")
}
