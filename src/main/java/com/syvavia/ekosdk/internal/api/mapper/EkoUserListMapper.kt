package com.syvavia.ekosdk.internal.api.mapper

import com.elvivik.socialcloud.sdk.core.data.file.FileEntityMapper
import com.syvavia.ekosdk.internal.api.dto.EkoUserListDto
import com.syvavia.ekosdk.internal.data.UserDatabase

/**
 * Stores a user list response (the users with their flags, and their avatar files) on the calling
 * thread.
 */
internal interface EkoUserListMapper {

    fun map(dto: EkoUserListDto)

    companion object {
        @JvmField
        val MAPPER: EkoUserListMapper = object : EkoUserListMapper {
            override fun map(dto: EkoUserListDto) {
                UserDatabase.get().fileDao().save(FileEntityMapper().map(dto.files))
                EkoUserListPersister.persist(dto.users)
            }
        }
    }
}
