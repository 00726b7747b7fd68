/*
 * Serves live-stream data: reads come from StreamLocalDataStore, get thumbnail and user attached
 * by StreamRepositoryHelper, and are turned into AmityStream by StreamModelMapper. Writes go
 * through StreamRemoteDataStore, and StreamQueryPersister stores the response before it is read
 * back locally. There are two collection paths: a PagedList with a boundary callback, and
 * PagingData with a mediator. Both first reduce the statuses to distinct API keys, with IDLE as
 * the default. Results are converted to RxJava 3 with toV3.
 */
package com.elvivik.socialcloud.sdk.video.data.stream

import androidx.paging.PagedList
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import com.elvivik.socialcloud.sdk.video.model.AmityBroadcastResolution
import com.elvivik.socialcloud.sdk.video.stream.AmityStream
import com.syvavia.core.utils.toV3
import com.syvavia.ekosdk.EkoObjectRepository
import com.syvavia.ekosdk.internal.api.socket.request.CreateStreamRequest
import com.syvavia.ekosdk.internal.data.boundarycallback.EkoStreamBoundaryCallback
import com.syvavia.ekosdk.internal.paging.DynamicQueryStreamPagerCreator
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Single
import io.reactivex.subjects.PublishSubject

internal class StreamRepository : EkoObjectRepository() {

    fun getStreamCollection(statuses: Array<AmityStream.Status>): Flowable<PagedList<AmityStream>> {
        val formattedStatuses = getFormattedStatuses(statuses)

        // Each local row gets its related data attached before mapping, so the AmityStream it
        // produces can expose that data.
        val factory =
            StreamLocalDataStore().getStreams(formattedStatuses)
                .map { StreamRepositoryHelper().attachDataToEntity(it) }
                .map { StreamModelMapper().map(it) }

        // The subject is handed to the boundary callback, and nothing in this method emits on it.
        val request = PublishSubject.create<Boolean>()
        val boundaryCallback = EkoStreamBoundaryCallback(
            formattedStatuses,
            false,
            DEFAULT_PAGE_SIZE,
            request
        )

        return factory.map(boundaryCallback).createRxCollectionWithBoundaryCallback(boundaryCallback).toV3()
    }

    fun getStreamCollectionPagingData(statuses: Array<AmityStream.Status>): Flowable<PagingData<AmityStream>> {
        // The same list feeds both the mediator and every local paging source, so both filter on
        // identical statuses.
        val formattedStatuses = getFormattedStatuses(statuses).toList()

        val pagerCreator = DynamicQueryStreamPagerCreator(
                PagingConfig(
                        pageSize = DEFAULT_PAGE_SIZE,
                        enablePlaceholders = false
                ),
                mediator = StreamMediator(formattedStatuses),
                pagingSourceFactory = { StreamLocalDataStore().getStreamsPagingSource(formattedStatuses) },
                mapper = StreamModelMapper()
        )
        return pagerCreator.create().toV3()
    }

    fun observeStream(streamId: String): Flowable<AmityStream> {
        // This reads only the local store, so it emits server data only after something such as
        // fetchStream has persisted it.
        return StreamLocalDataStore().observeStream(streamId)
            .map { StreamModelMapper().map(it) }
    }

    fun fetchStream(streamId: String): Completable {
        // The Completable finishes once the fetched stream is persisted, and observers then see it
        // through the local store.
        return StreamRemoteDataStore().getVideoStreaming(streamId)
            .flatMapCompletable {
                StreamQueryPersister().persist(it)
            }
    }

    fun createStream(
        title: String,
        description: String,
        resolution: AmityBroadcastResolution,
        thumbnailFileId: String? = null
    ): Single<AmityStream> {
        // The resolution is sent by its readableName, not by its enum name.
        val request = CreateStreamRequest(title, description, resolution.readableName, thumbnailFileId)
        // The response is persisted first, then only the first returned stream's id is read back
        // locally. If the response holds no streams, first() throws and the Single fails.
        return StreamRemoteDataStore().createVideoStreaming(request)
                .flatMap { response ->
                    StreamQueryPersister().persist(response)
                            .andThen(Single.just(response.streams.first().streamId))
                }.map { getStream(it)!! }
    }

    fun createStreamBroadcaster(
        title: String,
        description: String,
        resolution: AmityBroadcastResolution,
        thumbnailFileId: String? = null
    ): Single<Pair<String, String?>> {
        // The second value is the broadcaster URL, or null when the stream has no broadcaster
        // data.
        return createStream(title, description, resolution, thumbnailFileId)
                .map { it.streamId to it.broadcasterData?.url }
    }

    fun disposeVideoStreaming(streamId: String): Completable {
        // The server's reply is dropped, and only success or failure reaches the caller.
        return StreamRemoteDataStore().disposeVideoStreaming(streamId)
                .ignoreElement()
    }

    // Falls back to IDLE when no status is given
    private fun getFormattedStatuses(statuses: Array<AmityStream.Status>): Array<String> {
        // Duplicates collapse here, so [LIVE, LIVE] yields one apiKey string.
        return statuses.toSet().let {
            if (it.isNotEmpty()) it else setOf(AmityStream.Status.IDLE)
        }.map { it.apiKey }.toTypedArray()
    }

    private fun getStream(streamId: String): AmityStream? {
        // The result is null when the stream is not stored locally.
        return StreamLocalDataStore().getStream(streamId)?.let {
            StreamRepositoryHelper().attachDataToEntity(it)?.let { entity ->
                StreamModelMapper().map(entity)
            }
        }
    }

    fun getLatestSteam(statuses: List<String>): Flowable<AmityStream> {
        // These statuses are already API strings, so no IDLE default is applied here.
        return StreamLocalDataStore().getLatestStream(statuses)
            .map(StreamModelMapper()::map)
    }

    companion object {
        private const val DEFAULT_PAGE_SIZE = 15
    }
}
