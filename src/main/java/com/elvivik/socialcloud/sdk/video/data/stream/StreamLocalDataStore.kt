/*
 * Reads and writes video streams in the user database. It offers a paged factory, a Paging 3
 * source, a Flowable per stream or for the latest stream, and a blocking single read. Entities
 * from the two Flowables pass through StreamRepositoryHelper.attachDataToEntity.
 */
package com.elvivik.socialcloud.sdk.video.data.stream

import androidx.paging.DataSource
import androidx.paging.PagingSource
import com.syvavia.ekosdk.internal.data.UserDatabase
import com.syvavia.ekosdk.internal.entity.EkoStreamEntity
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.schedulers.Schedulers

internal class StreamLocalDataStore {

    fun saveStream(streams: List<EkoStreamEntity>): Completable {
        // Nothing is written until the Completable is subscribed.
        return Completable.fromAction { UserDatabase.get().streamDao().save(streams) }
    }

    fun getStreams(statuses: Array<String>): DataSource.Factory<Int, EkoStreamEntity> {
        return UserDatabase.get().streamDao().getAll(statuses)
    }

    fun getStreamsPagingSource(statuses: List<String>): PagingSource<Int, EkoStreamEntity> {
        return UserDatabase.get().streamPagingDao().queryStreamList(statuses)
    }

    fun observeStream(streamId: String): Flowable<EkoStreamEntity> {
        return UserDatabase.get().streamDao().getById(streamId)
            .map { StreamRepositoryHelper().attachDataToEntity(it) }
    }

    /**
     * Blocks until the read on the io scheduler finishes; null when the stream is not cached.
     */
    fun getStream(streamId: String): EkoStreamEntity? {
        // A local var is needed because fromAction returns no value; it is read only after
        // blockingAwait has returned.
        var stream: EkoStreamEntity? = null
        Completable.fromAction { stream = UserDatabase.get().streamDao().getByIdNow(streamId) }
            .subscribeOn(Schedulers.io())
            .blockingAwait()
        return stream
    }

    fun getLatestStream(statuses: List<String>): Flowable<EkoStreamEntity> {
        // As in observeStream, each emitted entity passes through attachDataToEntity before it
        // reaches subscribers.
        return UserDatabase.get().streamDao().getLatestStream(statuses)
            .map { StreamRepositoryHelper().attachDataToEntity(it) }
    }
}
