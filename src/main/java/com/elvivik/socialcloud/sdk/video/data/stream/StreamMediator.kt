/*
 * Pages the streams in the given statuses from the server into the cache. The first page is
 * requested with a page size and later pages with the server's token. Each response is saved by
 * StreamQueryPersister and turned into a query token that holds its stream ids and next and
 * previous tokens.
 */
package com.elvivik.socialcloud.sdk.video.data.stream

import com.elvivik.socialcloud.sdk.video.stream.AmityStream
import com.syvavia.core.utils.toV2
import com.syvavia.ekosdk.internal.entity.EkoStreamEntity
import com.syvavia.ekosdk.internal.keycreator.StreamKeyCreator
import com.syvavia.ekosdk.internal.mediator.DynamicQueryStreamMediator
import com.syvavia.ekosdk.internal.token.DynamicQueryStreamQueryToken
import com.syvavia.ekosdk.internal.token.QueryStreamQueryToken
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single

/**
 * Pages the streams in the given statuses; AmityStreamPagingDao reads them with a StreamKeyCreator
 * of the same statuses and NONCE.
 */
internal class StreamMediator(
    private val statuses: List<String>
) : DynamicQueryStreamMediator<EkoStreamEntity, StreamQueryDto, AmityStream>(
    NONCE,
    StreamKeyCreator(statuses)
) {

    /**
     * Supplies the newest cached stream in these statuses, converted from RxJava 3 to the RxJava 2
     * type the base class uses.
     */
    override fun provideReactorPublisher(): Flowable<AmityStream> =
        StreamRepository().getLatestSteam(statuses).toV2()

    override fun getFirstPageRequest(pageSize: Int): Single<StreamQueryDto> =
        StreamRemoteDataStore().queryStreams(statuses, pageSize, null).toV2()

    override fun getFetchByTokenRequest(token: String): Single<StreamQueryDto> =
        StreamRemoteDataStore().queryStreams(statuses, null, token).toV2()

    override fun persistResponse(dto: StreamQueryDto): Completable = StreamQueryPersister().persist(dto).toV2()

    override fun convertResponseToQueryToken(dto: StreamQueryDto): QueryStreamQueryToken =
        DynamicQueryStreamQueryToken(
            dynamicQueryStreamKeyCreator,
            dto.paging?.next,
            dto.paging?.previous,
            dto.streams.map { it.streamId }
        )

    companion object {
        const val NONCE = 116
    }
}
