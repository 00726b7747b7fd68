/*
 * Sort order for comment queries; apiKey is the value sent.
 */
package com.elvivik.socialcloud.sdk.social.comment

enum class AmityCommentSortOption(val apiKey: String) {
    FIRST_CREATED("firstCreated"),
    LAST_CREATED("lastCreated")
}
