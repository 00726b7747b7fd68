/*
 * Pairs each membership state with its API string. enumOf maps a string back, and any unmatched
 * string gives NONE.
 */
package com.elvivik.socialcloud.sdk.core.user

enum class AmityMembershipType(val apiKey: String) {
    MEMBER("member"),
    BANNED("banned"),
    NONE("none");

    companion object {
        fun enumOf(apiKey: String): AmityMembershipType {
            return values().find { it.apiKey == apiKey } ?: NONE
        }
    }
}
