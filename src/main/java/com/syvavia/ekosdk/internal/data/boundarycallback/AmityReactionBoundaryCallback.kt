/*
 * Pages the reactions on one reference from the server into the cache, using
 * TokenBoundaryCallback's token paging. Each page is persisted for that reference before its next
 * token is emitted, and a missing next token becomes an empty string. When the request for the
 * first page ends, in success or error, firstPageSubject completes.
 */
package com.syvavia.ekosdk.internal.data.boundarycallback

import com.elvivik.socialcloud.sdk.core.data.reaction.ReactionQueryPersister
import com.elvivik.socialcloud.sdk.core.data.reaction.ReactionRemoteDataStore
import com.elvivik.socialcloud.sdk.core.reaction.AmityReaction
import com.elvivik.socialcloud.sdk.core.reaction.ReactionReferenceType
import com.syvavia.core.utils.toV2
import io.reactivex.Single
import io.reactivex.subjects.Subject

/**
 * Loads the reactions on one reference page by page into the cache.
 */
internal class AmityReactionBoundaryCallback(
    private val referenceId: String,
    private val referenceType: ReactionReferenceType,
    pageSize: Int,
    private val firstPageSubject: Subject<Boolean>
) : TokenBoundaryCallback<AmityReaction>(pageSize) {

    /**
     * Asks for the first page while the object is being built.
     */
    init {
        onFirstLoaded()
    }

    override fun loadPage(token: String?): Single<String> {
        // The token comes out of andThen only once the page is stored; token null marks the first
        // page, whose end completes firstPageSubject.
        return ReactionRemoteDataStore().getReactions(referenceType, referenceId, limit = pageSize, token = token)
            .toV2()
            .flatMap { dto ->
                ReactionQueryPersister(referenceType, referenceId).persist(dto)
                    .andThen(Single.just(dto.paging?.next ?: ""))
            }
            .doFinally { if (token == null) firstPageSubject.onComplete() }
    }
}
