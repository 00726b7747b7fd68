/*
 * Converts a list of file DTOs into file entities one at a time through the shared EkoFileMapper,
 * keeping input order; an empty input yields an empty list.
 */
package com.elvivik.socialcloud.sdk.core.data.file

import com.elvivik.socialcloud.sdk.common.EntityMapper
import com.syvavia.ekosdk.internal.EkoFileEntity
import com.syvavia.ekosdk.internal.api.dto.EkoFileDto
import com.syvavia.ekosdk.internal.api.mapper.EkoFileMapper

class FileEntityMapper : EntityMapper<EkoFileDto, EkoFileEntity>() {

    override fun map(dtos: List<EkoFileDto>): MutableList<EkoFileEntity> {
        val entities = ArrayList<EkoFileEntity>(dtos.size)
        for (dto in dtos) {
            entities.add(EkoFileMapper.MAPPER.map(dto))
        }
        return entities
    }
}
