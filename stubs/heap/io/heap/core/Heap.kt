// Stand-in for Heap analytics (io.heap.core, not served; the service cannot be reached here):
// keeps the identity and user properties it is given and writes tracked events to android.util.Log.
package io.heap.core

import android.util.Log
import java.util.concurrent.ConcurrentHashMap

object Heap {
    private const val TAG = "Heap"

    @Volatile
    var identity: String? = null
        private set

    private val properties = ConcurrentHashMap<String, String>()

    /** The user properties given so far. */
    val userProperties: Map<String, String>
        get() = HashMap(properties)

    @JvmStatic
    fun track(event: String, properties: Map<String, Any?>? = null) {
        Log.d(TAG, "track $event ${properties.orEmpty()} user=$identity")
    }

    @JvmStatic
    fun identify(identity: String) {
        this.identity = identity
    }

    @JvmStatic
    fun addUserProperties(properties: Map<String, Any?>) {
        properties.forEach { (key, value) -> this.properties[key] = value.toString() }
    }
}
