package com.elvivik.socialcloud.sdk.core.data.user.flag

import com.elvivik.socialcloud.sdk.common.EntityMapper
import com.syvavia.ekosdk.internal.api.dto.EkoUserDto
import com.syvavia.ekosdk.internal.data.model.EkoUserFlag

internal class UserFlagEntityMapper : EntityMapper<EkoUserDto, EkoUserFlag>() {

    /**
     * Copies only userId and flag; UserFlagLocalDataStore.saveFlags carries localFlag over from
     * the stored row.
     */
    override fun map(list: List<EkoUserDto>): List<EkoUserFlag> {
        return list.map {
            EkoUserFlag().apply {
                userId = it.userId
                flag = it.flag
            }
        }
    }
}
