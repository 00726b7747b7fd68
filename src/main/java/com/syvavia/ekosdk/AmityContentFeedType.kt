package com.syvavia.ekosdk

/**
 * Describes the type of feed a content belongs to, such as "story", "clip", "message" or "post".
 */
enum class AmityContentFeedType(val apiKey: String) {
    /**
     * Represents a story.
     */
    STORY("story"),

    /**
     * Represents a video clip.
     */
    CLIP("clip"),

    /**
     * Represents a message.
     */
    MESSAGE("message"),

    /**
     * Represents a post.
     */
    POST("post");

    /**
     * This apiKey is the key name for the field itself, not the key of any entry.
     */
    companion object {
        /**
         * The key used to define the type of content.
         */
        val apiKey = "feedType"

        /**
         * Converts a feedType string value to the matching enum entry.
         * @param value The feedType string value.
         * @return The corresponding [AmityContentFeedType], or null if not found.
         */
        fun enumOf(value: String): AmityContentFeedType? = AmityContentFeedType.values().find { it.apiKey == value }
    }
}
