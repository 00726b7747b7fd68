/*
 * Fills a stream entity's thumbnail file and user from the local database, synchronously on the
 * calling thread, and returns the same entity instance.
 */
package com.elvivik.socialcloud.sdk.video.data.stream

import com.syvavia.ekosdk.UserEntity
import com.syvavia.ekosdk.internal.EkoFileEntity
import com.syvavia.ekosdk.internal.data.UserDatabase
import com.syvavia.ekosdk.internal.entity.EkoStreamEntity

class StreamRepositoryHelper {
    fun attachDataToEntity(entity: EkoStreamEntity): EkoStreamEntity {
        // A null id or a missing row leaves that field unset, and no remote fetch is attempted.
        entity.thumbnailFileId?.let {
            val fileEntity = UserDatabase.get().fileDao().getByIdNow(it)
            if (fileEntity != null) {
                entity.setThumbnailFile(fileEntity)
            }
        }

        entity.userId?.let {
            UserDatabase.get().userDao().getByIdNow(it)?.let { userEntity ->
                entity.setUser(userEntity)
            }
        }
        return entity
    }
}
