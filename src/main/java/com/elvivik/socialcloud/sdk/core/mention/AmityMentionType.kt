/*
 * Maps the api's mention type strings to enum values; enumOf returns UNKNOWN for null or unmatched
 * strings.
 */
package com.elvivik.socialcloud.sdk.core.mention

enum class AmityMentionType(val apiKey: String) {
    USER("user"),
    CHANNEL("channel"),
    UNKNOWN("unknown");

    companion object {
        fun enumOf(value: String?): AmityMentionType = values().find { it.apiKey == value } ?: UNKNOWN
    }
}
