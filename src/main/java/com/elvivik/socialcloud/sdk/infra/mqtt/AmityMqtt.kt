package com.elvivik.socialcloud.sdk.infra.mqtt

import com.elvivik.socialcloud.sdk.infra.mqtt.listener.MqttEventListeners
import com.elvivik.socialcloud.sdk.infra.mqtt.payload.MqttPayload
import com.elvivik.socialcloud.sdk.socket.util.EkoGson
import timber.log.Timber

/**
 * Realtime events: each payload received is read as its listener's DTO and handed to that
 * listener, which persists it so the live objects and collections update.
 */
internal object AmityMqtt {

    @Volatile
    private var started = false

    fun init() {
        started = true
    }

    /**
     * Dispatches one received payload; events nobody listens to, and events about objects not
     * cached here, are dropped.
     */
    fun onMessage(payload: MqttPayload) {
        if (!started) return
        val listener = MqttEventListeners.map[payload.eventType ?: return] ?: return
        val data = payload.data ?: return
        try {
            val dto = EkoGson.get().fromJson(data, listener.type.java)
            if (listener.shouldProcessEvent(dto)) {
                listener.processEvent(dto)
            }
        } catch (e: Exception) {
            Timber.e(e, "realtime event %s not handled", payload.eventType)
        }
    }
}
