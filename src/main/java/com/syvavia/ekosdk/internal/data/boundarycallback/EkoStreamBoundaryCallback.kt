/*
 * Fetches stream pages for TokenBoundaryCallback and keeps from each page only the streams whose
 * deleted state matches isDeleted. That filtering happens here in the client.
 */
package com.syvavia.ekosdk.internal.data.boundarycallback

import com.elvivik.socialcloud.sdk.video.data.stream.StreamQueryPersister
import com.elvivik.socialcloud.sdk.video.data.stream.StreamRemoteDataStore
import com.elvivik.socialcloud.sdk.video.stream.AmityStream
import com.syvavia.core.utils.toV2
import io.reactivex.Single
import io.reactivex.subjects.Subject

/**
 * Loads the streams in the given statuses page by page into the cache; isDeleted is sent as the
 * deleted state asked for.
 */
internal class EkoStreamBoundaryCallback(
    private val statuses: Array<String>,
    private val isDeleted: Boolean,
    pageSize: Int,
    private val firstPageSubject: Subject<Boolean>
) : TokenBoundaryCallback<AmityStream>(pageSize) {

    init {
        onFirstLoaded()
    }

    override fun loadPage(token: String?): Single<String> {
        // The page size goes only with the first request; later pages are asked for by token
        // alone.
        return StreamRemoteDataStore().queryStreams(statuses.toList(), if (token == null) pageSize else null, token)
            .flatMap { dto ->
                val streams = dto.streams.filter { (it.isDeleted ?: false) == isDeleted }
                // A stream with no isDeleted value counts as not deleted. The dto is narrowed in
                // place so the persister stores only the streams that were kept.
                dto.streams = streams
                StreamQueryPersister().persist(dto).andThen(io.reactivex.rxjava3.core.Single.just(dto.paging?.next ?: ""))
            }
            .toV2()
            .doFinally { if (token == null) firstPageSubject.onComplete() }
    }
}
