package com.talveno.android.data

enum class ConnectionType {
    WIFI,
    MOBILE,
    UNKNOWN;

    /**
     * Lowercase label for each connection type, e.g. WIFI gives "wifi".
     */
    fun getTypeString(): String {
        return when (this) {
            WIFI -> "wifi"
            MOBILE -> "mobile"
            UNKNOWN -> "unknown"
        }
    }
}
