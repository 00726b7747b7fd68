/*
 * Saves one stream query response by mapping each of its lists to entities and handing them to
 * their local stores.
 */
package com.elvivik.socialcloud.sdk.video.data.stream

import com.elvivik.socialcloud.sdk.common.QueryPersister
import com.elvivik.socialcloud.sdk.core.data.file.FileEntityMapper
import com.elvivik.socialcloud.sdk.core.data.file.FileLocalDataStore
import com.elvivik.socialcloud.sdk.core.data.user.UserEntityMapper
import com.elvivik.socialcloud.sdk.core.data.user.UserLocalDataStore
import io.reactivex.rxjava3.core.Completable

/**
 * Thumbnails and broadcasting users are written before the streams that refer to them.
 */
internal class StreamQueryPersister : QueryPersister<StreamQueryDto>() {

    override fun persist(dto: StreamQueryDto): Completable {
        // andThen chains the writes, so a failed file or user save skips the stream save and fails
        // the whole Completable.
        return FileLocalDataStore().saveFiles(FileEntityMapper().map(dto.files))
            .andThen(UserLocalDataStore().saveUsers(UserEntityMapper().map(dto.users)))
            .andThen(StreamLocalDataStore().saveStream(StreamEntityMapper().map(dto.streams)))
    }
}
