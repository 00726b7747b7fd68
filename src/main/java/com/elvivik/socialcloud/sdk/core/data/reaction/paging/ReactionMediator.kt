/*
 * Feeds a paged, locally stored stream of reactions for one reference, optionally narrowed to one
 * reaction name. The DynamicQueryStreamMediator base asks for a first page or a page by cursor and
 * persists each response. It then records a query token holding the page's next and previous
 * cursors and the ids of its rows, keyed by the NONCE and a key creator built from the same three
 * arguments. The reactor publisher is the repository's latest-reaction stream for that same
 * reference and name.
 */
package com.elvivik.socialcloud.sdk.core.data.reaction.paging

import com.elvivik.socialcloud.sdk.core.data.reaction.ReactionQueryPersister
import com.elvivik.socialcloud.sdk.core.data.reaction.ReactionRemoteDataStore
import com.elvivik.socialcloud.sdk.core.data.reaction.ReactionRepository
import com.elvivik.socialcloud.sdk.core.reaction.AmityReaction
import com.elvivik.socialcloud.sdk.core.reaction.ReactionReferenceType
import com.syvavia.core.utils.toV2
import com.syvavia.ekosdk.internal.api.dto.EkoReactionAndUserListDto
import com.syvavia.ekosdk.internal.data.model.EkoReactionEntity
import com.syvavia.ekosdk.internal.keycreator.ReactionKeyCreator
import com.syvavia.ekosdk.internal.mediator.DynamicQueryStreamMediator
import com.syvavia.ekosdk.internal.token.DynamicQueryStreamQueryToken
import com.syvavia.ekosdk.internal.token.QueryStreamQueryToken
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single

/**
 * Pages the reactions on one post, comment or message, optionally of one reaction name;
 * AmityReactionPagingDao reads them with a ReactionKeyCreator of the same arguments and NONCE.
 */
internal class ReactionMediator(
    private val referenceType: ReactionReferenceType,
    private val referenceId: String,
    private val reactionName: String?
) : DynamicQueryStreamMediator<EkoReactionEntity, EkoReactionAndUserListDto, AmityReaction>(
    NONCE,
    ReactionKeyCreator(referenceType, referenceId, reactionName)
) {

    override fun provideReactorPublisher(): Flowable<AmityReaction> =
        ReactionRepository().getLatestReaction(referenceType, referenceId, reactionName).toV2()

    /**
     * The first page sends only a limit; pages fetched by token pass the server's cursor and no
     * limit.
     */
    override fun getFirstPageRequest(pageSize: Int): Single<EkoReactionAndUserListDto> =
        ReactionRemoteDataStore().getReactions(referenceType, referenceId, reactionName, limit = pageSize).toV2()

    override fun getFetchByTokenRequest(token: String): Single<EkoReactionAndUserListDto> =
        ReactionRemoteDataStore().getReactions(referenceType, referenceId, reactionName, token = token).toV2()

    /**
     * The persister receives only the reference type and id; the reaction-name filter is not
     * passed to it.
     */
    override fun persistResponse(dto: EkoReactionAndUserListDto): Completable =
        ReactionQueryPersister(referenceType, referenceId).persist(dto)

    override fun convertResponseToQueryToken(dto: EkoReactionAndUserListDto): QueryStreamQueryToken {
        // next and previous are null when the response has no paging block.
        return DynamicQueryStreamQueryToken(
            dynamicQueryStreamKeyCreator,
            dto.paging?.next,
            dto.paging?.previous,
            EkoReactionMapperIds.ids(dto)
        )
    }

    /**
     * The ids of the stored rows are those the reaction mapper gives them.
     */
    private object EkoReactionMapperIds {
        /**
         * Maps the whole DTO again only to read the ids, so the list follows the mapper's output
         * order.
         */
        fun ids(dto: EkoReactionAndUserListDto): List<String> =
            com.syvavia.ekosdk.internal.api.mapper.EkoReactionMapper.MAPPER.map(dto).map { it.id }
    }

    companion object {
        /**
         * 115 differs from the 101 that UserPagingDao uses for user queries.
         */
        const val NONCE = 115
    }
}
