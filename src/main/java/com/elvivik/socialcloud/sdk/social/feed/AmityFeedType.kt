package com.elvivik.socialcloud.sdk.social.feed

/**
 * Review state of a post in a community feed.
 */
enum class AmityFeedType(val apiKey: String) {
    PUBLISHED("published"),
    REVIEWING("reviewing"),
    DECLINED("declined"),
    NONE("none");

    companion object {
        fun enumOf(value: String?): AmityFeedType = values().find { it.apiKey == value } ?: NONE
    }
}
