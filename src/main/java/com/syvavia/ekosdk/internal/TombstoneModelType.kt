package com.syvavia.ekosdk.internal

/**
 * Kinds of object a tombstone can be recorded for; value is what the tombstone row stores.
 */
enum class TombstoneModelType(val value: String) {
    POST("post"),
    COMMUNITY("community"),
    CHANNEL("channel"),
    MESSAGE("message"),
    USER("user")
}
