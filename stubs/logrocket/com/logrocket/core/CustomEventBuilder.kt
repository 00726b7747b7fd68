// Stand-in for LogRocket (com.logrocket.core, not served; the service cannot be reached here): a
// named event with typed properties.
package com.logrocket.core

class CustomEventBuilder(val eventName: String) {

    private val props = LinkedHashMap<String, Any>()

    val properties: Map<String, Any>
        get() = LinkedHashMap(props)

    fun put(key: String, value: String): CustomEventBuilder = apply { props[key] = value }

    fun put(key: String, value: Boolean): CustomEventBuilder = apply { props[key] = value }

    fun put(key: String, value: Double): CustomEventBuilder = apply { props[key] = value }

    fun put(key: String, value: Int): CustomEventBuilder = apply { props[key] = value }
}
