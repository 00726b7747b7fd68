package com.syvavia.ekosdk

/**
 * Describes the type of media content.
 */
enum class AmityContentType(val apiKey: String) {
    /**
     * Represents a video.
     */
    VIDEO("video"),

    /**
     * Represents text.
     */
    TEXT("text");

    /**
     * Matching is exact and case-sensitive on apiKey: "video" gives VIDEO, and "Video" gives null.
     */
    companion object {
        /**
         * Converts a media content type string value to the matching enum entry.
         *
         * @param value The media content type as a string.
         * @return The media content type object, or null if not found.
         */
        fun enumOf(value: String?): AmityContentType? = AmityContentType.values().find { it.apiKey == value }
    }
}
