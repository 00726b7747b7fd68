/*
 * Base for user events. An event is accepted only when the first user already exists locally.
 * Accepted DTOs are passed through the user list mapper.
 */
package com.elvivik.socialcloud.sdk.infra.mqtt.listener

import com.elvivik.socialcloud.sdk.core.data.user.UserRepository
import com.syvavia.ekosdk.internal.api.dto.EkoUserListDto
import com.syvavia.ekosdk.internal.api.mapper.EkoUserListMapper
import kotlin.reflect.KClass

internal abstract class UserEventListener : MqttEventListener<EkoUserListDto>() {

    override val type: KClass<EkoUserListDto>
        get() = EkoUserListDto::class

    override fun processEvent(dto: EkoUserListDto) {
        // Runs on the caller's thread, and the mapper's return value is discarded.
        EkoUserListMapper.MAPPER.map(dto)
    }

    override fun shouldProcessEvent(dto: EkoUserListDto): Boolean {
        // False for a null or empty user list or a null id. The check goes through the user
        // repository.
        return dto.users?.firstOrNull()?.userId?.let {
            UserRepository().hasInLocal(it)
        } ?: false
    }
}
