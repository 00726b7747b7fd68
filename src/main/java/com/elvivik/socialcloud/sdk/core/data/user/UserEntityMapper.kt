/*
 * Turns user DTOs from API responses into UserEntity rows for the local database by handing each
 * element to EkoUserMapper.MAPPER; an empty input gives an empty list.
 */
package com.elvivik.socialcloud.sdk.core.data.user

import com.elvivik.socialcloud.sdk.common.EntityMapper
import com.syvavia.ekosdk.UserEntity
import com.syvavia.ekosdk.internal.api.dto.EkoUserDto
import com.syvavia.ekosdk.internal.api.mapper.EkoUserMapper

class UserEntityMapper : EntityMapper<EkoUserDto, UserEntity>() {

    /**
     * One entity per DTO, in input order.
     */
    override fun map(dtos: List<EkoUserDto>): List<UserEntity> {
        return dtos.map { EkoUserMapper.MAPPER.map(it) }
    }
}
