/*
 * Pairs each report flag type with its API string; a lookup by string falls back to SPAM when no
 * value matches.
 */
package com.syvavia.ekosdk.internal.report

enum class AmityFlagType(val value: String) {
    SPAM("spam"),
    HATE_SPEECH("hate_speech");

    var apiKey = value

    companion object {
        fun mapTypeByValue(value: String): AmityFlagType{
            return values().firstOrNull { it.apiKey == value } ?: SPAM
        }
    }
}
