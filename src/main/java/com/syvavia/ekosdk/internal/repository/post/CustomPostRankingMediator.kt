/*
 * Fetches pages of the server-ranked global feed and stores each page's posts locally. It turns
 * each response into a query token that ties the page's post ids to KEY_CREATOR's map. The first
 * page is requested by size and later pages by the server's paging token.
 */
package com.syvavia.ekosdk.internal.repository.post

import com.elvivik.socialcloud.sdk.infra.retrofit.request.QueryOptionsRequestParams
import com.elvivik.socialcloud.sdk.social.data.post.PostQueryPersister
import com.elvivik.socialcloud.sdk.social.data.post.PostRemoteDataStore
import com.syvavia.core.utils.toV2
import com.syvavia.ekosdk.internal.PostEntity
import com.syvavia.ekosdk.internal.api.dto.EkoPostQueryDto
import com.syvavia.ekosdk.internal.keycreator.QueryStreamKeyCreator
import com.syvavia.ekosdk.internal.mediator.QueryStreamMediator
import com.syvavia.ekosdk.internal.token.QueryStreamQueryToken
import io.reactivex.Completable
import io.reactivex.Single

/**
 * Pages the current user's global feed ranked by the server (v5). AmityGlobalFeedV5PagingDao reads
 * it with KEY_CREATOR and NONCE.
 */
internal class CustomPostRankingMediator : QueryStreamMediator<PostEntity, EkoPostQueryDto>(NONCE, KEY_CREATOR) {

    /**
     * Sends only the limit; the server chooses where the first page starts.
     */
    override fun getFirstPageRequest(pageSize: Int): Single<EkoPostQueryDto> =
        PostRemoteDataStore().getCustomRankingGlobalFeed(QueryOptionsRequestParams(limit = pageSize)).toV2()

    /**
     * Sends only the token, so this mediator sets no page size for later pages.
     */
    override fun getFetchByTokenRequest(token: String): Single<EkoPostQueryDto> =
        PostRemoteDataStore().getCustomRankingGlobalFeed(QueryOptionsRequestParams(token = token)).toV2()

    /**
     * Writes the page's posts through the same persister the plain global feed uses.
     */
    override fun persistResponse(dto: EkoPostQueryDto): Completable =
        PostQueryPersister().persist(dto).toV2()

    /**
     * A response without paging gives null next and previous tokens. The ids keep the response's
     * order, which is the server's ranking.
     */
    override fun convertResponseToQueryToken(dto: EkoPostQueryDto): QueryStreamQueryToken =
        QueryStreamQueryToken(
            queryStreamKeyCreator,
            nextToken = dto.paging?.next,
            previousToken = dto.paging?.previous,
            ids = dto.posts.map { it.postId }
        )

    /**
     * NONCE 104 and the "global-custom-ranking" map differ from GlobalFeedMediator's 103 and
     * "global", so the two feeds' tokens carry different keys.
     */
    companion object {
        const val NONCE = 104

        val KEY_CREATOR: QueryStreamKeyCreator = object : QueryStreamKeyCreator {
            override fun toMap(): Map<String, Any> = mapOf("feed" to "global-custom-ranking")
        }
    }
}
