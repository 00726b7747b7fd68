/*
 * Maps notification event names to and from api strings. enumOf returns UNKNOWN_EVENT for null or
 * any string that matches no apiKey, and never throws.
 */
package com.elvivik.socialcloud.sdk.social.community

enum class AmityCommunityNotificationEventName(val apiKey: String) {
    POST_CREATED("post.created"),
    POST_REACTED("post.reacted"),
    COMMENT_CREATED("comment.created"),
    COMMENT_REACTED("comment.reacted"),
    COMMENT_REPLIED("comment.replied"),
    UNKNOWN_EVENT("unknown");

    companion object {
        fun enumOf(value: String?): AmityCommunityNotificationEventName =
            values().find { it.apiKey == value } ?: UNKNOWN_EVENT
    }
}
