/*
 * Base for follow events. Every follow event is accepted, and its DTO is handed straight to the
 * follow event persister.
 */
package com.elvivik.socialcloud.sdk.infra.mqtt.listener

import com.syvavia.ekosdk.internal.api.dto.EkoFollowEventDto
import com.syvavia.ekosdk.internal.api.mapper.EkoFollowEventPersister
import kotlin.reflect.KClass

abstract class FollowEventListener : MqttEventListener<EkoFollowEventDto>() {
    override val type: KClass<EkoFollowEventDto>
        get() = EkoFollowEventDto::class

    override fun processEvent(dto: EkoFollowEventDto) {
        // Called directly, without the IO scheduler or error logging used by the other listener
        // bases.
        EkoFollowEventPersister.persist(dto)
    }

    override fun shouldProcessEvent(dto: EkoFollowEventDto): Boolean {
        // Unlike the other bases, this does not require any local record to exist first.
        return true
    }
}
