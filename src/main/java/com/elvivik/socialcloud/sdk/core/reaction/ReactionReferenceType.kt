package com.elvivik.socialcloud.sdk.core.reaction

/**
 * What a reaction is on; value is the api's reference type.
 */
enum class ReactionReferenceType(val value: String) {
    POST("post"),
    COMMENT("comment"),
    MESSAGE("message");

    companion object {
        fun enumOf(value: String?): ReactionReferenceType = values().find { it.value == value } ?: POST
    }
}
