package com.elvivik.socialcloud.sdk.infra.mqtt.listener

import kotlin.reflect.KClass

/**
 * Handles one realtime event: eventName picks the listener, type is the DTO its payload is read
 * as.
 */
abstract class MqttEventListener<T : Any> {

    abstract val type: KClass<T>

    abstract val eventName: String

    abstract fun shouldProcessEvent(dto: T): Boolean

    abstract fun processEvent(dto: T)
}
