// Stand-in for the social SDK's companion library org.amity.types (not served): a BSON-style
// 12-byte id (4-byte seconds timestamp, 5 random bytes fixed per process, 3-byte counter).
package org.amity.types

import java.security.SecureRandom
import java.util.concurrent.atomic.AtomicInteger

class ObjectId {

    private val timestamp: Int = (System.currentTimeMillis() / 1000).toInt()
    private val counter: Int = COUNTER.getAndIncrement() and 0xFFFFFF

    /** The 24 lower-case hex characters of the id. */
    fun toHexString(): String {
        val bytes = ByteArray(12)
        bytes[0] = (timestamp ushr 24).toByte()
        bytes[1] = (timestamp ushr 16).toByte()
        bytes[2] = (timestamp ushr 8).toByte()
        bytes[3] = timestamp.toByte()
        System.arraycopy(PROCESS_UNIQUE, 0, bytes, 4, 5)
        bytes[9] = (counter ushr 16).toByte()
        bytes[10] = (counter ushr 8).toByte()
        bytes[11] = counter.toByte()
        val sb = StringBuilder(24)
        for (b in bytes) {
            sb.append(HEX[(b.toInt() ushr 4) and 0xF]).append(HEX[b.toInt() and 0xF])
        }
        return sb.toString()
    }

    override fun toString(): String = toHexString()

    companion object {
        private const val HEX = "0123456789abcdef"
        private val RANDOM = SecureRandom()
        private val PROCESS_UNIQUE = ByteArray(5).also { RANDOM.nextBytes(it) }
        private val COUNTER = AtomicInteger(RANDOM.nextInt())

        @JvmStatic
        fun get(): ObjectId = ObjectId()
    }
}
