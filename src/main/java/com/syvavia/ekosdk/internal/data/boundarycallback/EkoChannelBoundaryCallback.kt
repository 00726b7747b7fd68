/*
 * Pages channels of the given types, filter, tags and deleted flag from the server into the cache,
 * through TokenBoundaryCallback's token paging. Each page is persisted with ChannelQueryPersister
 * before its next token is emitted, and a missing next token becomes an empty string. The request
 * for the first page, known by its null token, completes firstPageSubject when it ends, whether it
 * succeeded or failed.
 */
package com.syvavia.ekosdk.internal.data.boundarycallback

import com.elvivik.socialcloud.sdk.chat.channel.AmityChannel
import com.elvivik.socialcloud.sdk.chat.channel.AmityChannelFilter
import com.elvivik.socialcloud.sdk.chat.data.channel.ChannelQueryPersister
import com.elvivik.socialcloud.sdk.chat.data.channel.ChannelRemoteDataStore
import com.elvivik.socialcloud.sdk.core.AmityTags
import com.elvivik.socialcloud.sdk.infra.retrofit.request.QueryOptionsRequestParams
import com.syvavia.core.utils.toV2
import io.reactivex.Single
import io.reactivex.subjects.Subject

/**
 * Loads the current user's channels of the given types page by page into the cache.
 */
internal class EkoChannelBoundaryCallback(
    private val types: Array<String>,
    private val filter: AmityChannelFilter,
    private val isDeleted: Boolean?,
    private val includingTags: AmityTags,
    private val excludingTags: AmityTags,
    pageSize: Int,
    private val firstPageSubject: Subject<Boolean>
) : TokenBoundaryCallback<AmityChannel>(pageSize) {

    /**
     * Asks for the first page while the object is being built.
     */
    init {
        onFirstLoaded()
    }

    override fun loadPage(token: String?): Single<String> {
        // types goes over as a list and filter as its apiKey; the tags pass through unchanged.
        return ChannelRemoteDataStore().queryChannels(
            types = types.toList(),
            filter = filter.apiKey,
            includingTags = includingTags,
            excludingTags = excludingTags,
            isDeleted = isDeleted,
            options = QueryOptionsRequestParams(limit = pageSize, token = token)
        )
            .flatMap { dto -> ChannelQueryPersister().persist(dto).andThen(io.reactivex.rxjava3.core.Single.just(dto.paging?.next ?: "")) }
            .toV2()
            .doFinally { if (token == null) firstPageSubject.onComplete() }
    }
}
