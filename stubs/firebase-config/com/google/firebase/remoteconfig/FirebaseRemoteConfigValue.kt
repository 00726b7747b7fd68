// Stand-in for com.google.firebase:firebase-config (not served): one config value, read as the
// type the caller asks for.
package com.google.firebase.remoteconfig

class FirebaseRemoteConfigValue internal constructor(private val raw: String?, val source: Int) {

    /** The value as given; "" when the key has none. */
    fun asString(): String = raw ?: ""

    /** "1", "true", "t", "yes", "y", "on" are true; "0", "false", "f", "no", "n", "off" and "" false. */
    fun asBoolean(): Boolean {
        val text = asString().trim().lowercase()
        return when (text) {
            in TRUE -> true
            in FALSE -> false
            else -> throw IllegalArgumentException("[Value: $text] cannot be converted to a boolean.")
        }
    }

    /** 0 when the key has no value. */
    fun asLong(): Long {
        val text = asString().trim()
        if (text.isEmpty()) return 0L
        return text.toLongOrNull() ?: throw IllegalArgumentException("[Value: $text] cannot be converted to a long.")
    }

    override fun toString(): String = asString()

    companion object {
        const val VALUE_SOURCE_STATIC = 0
        const val VALUE_SOURCE_DEFAULT = 1
        const val VALUE_SOURCE_REMOTE = 2
        private val TRUE = setOf("1", "true", "t", "yes", "y", "on")
        private val FALSE = setOf("0", "false", "f", "no", "n", "off", "")
    }
}
