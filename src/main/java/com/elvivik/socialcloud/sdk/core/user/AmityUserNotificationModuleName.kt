/*
 * Notification module names with their api strings; enumOf maps "video-streaming" to
 * VIDEO_STREAMING and null or unmatched strings to UNKNOWN_MODULE.
 */
package com.elvivik.socialcloud.sdk.core.user

enum class AmityUserNotificationModuleName(val apiKey: String) {
    CHAT("chat"),
    SOCIAL("social"),
    VIDEO_STREAMING("video-streaming"),
    UNKNOWN_MODULE("unknown");

    companion object {
        fun enumOf(value: String?): AmityUserNotificationModuleName =
            values().find { it.apiKey == value } ?: UNKNOWN_MODULE
    }
}
