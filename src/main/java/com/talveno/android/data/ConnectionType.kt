/*
 * Classifies the network link as wifi, mobile or unknown, each with a lowercase string form.
 */
package com.talveno.android.data

enum class ConnectionType {
    WIFI,
    MOBILE,
    UNKNOWN;

    val typeString: String
        get() = when (this) {
            WIFI -> "wifi"
            MOBILE -> "mobile"
            UNKNOWN -> "unknown"
        }
}
