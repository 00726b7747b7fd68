/*
 * Runs paged comment queries for one reference, which can be narrowed to a parent comment and a
 * deleted state. The base DynamicQueryStreamMediator is built with 110 and a key creator over the
 * same filters, and it calls these overrides. The first-page or token request goes to
 * CommentRemoteDataStore, the response is persisted through CommentQueryPersister, and the
 * response's tokens and comment ids become a query token. Live updates come from
 * CommentReactorUseCase, using the same key creator and 110.
 */
package com.syvavia.ekosdk.internal.repository.comment

import com.elvivik.socialcloud.sdk.social.comment.AmityComment
import com.elvivik.socialcloud.sdk.social.comment.AmityCommentSortOption
import com.elvivik.socialcloud.sdk.social.data.comment.CommentQueryPersister
import com.elvivik.socialcloud.sdk.social.data.comment.CommentRemoteDataStore
import com.syvavia.core.utils.toV2
import com.syvavia.ekosdk.internal.api.dto.EkoCommentAndUserListDto
import com.syvavia.ekosdk.internal.api.socket.request.CommentQueryRequest
import com.syvavia.ekosdk.internal.entity.CommentEntity
import com.syvavia.ekosdk.internal.keycreator.CommentKeyCreator
import com.syvavia.ekosdk.internal.mediator.DynamicQueryStreamMediator
import com.syvavia.ekosdk.internal.token.DynamicQueryStreamQueryToken
import com.syvavia.ekosdk.internal.token.QueryStreamQueryToken
import com.syvavia.ekosdk.internal.usecase.comment.CommentReactorUseCase
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single

class CommentMediator(
    val referenceId: String,
    val referenceType: String,
    val isFilterByParentId: Boolean,
    val parentId: String?,
    val isDeleted: Boolean?,
    val sortOption: AmityCommentSortOption
) : DynamicQueryStreamMediator<CommentEntity, EkoCommentAndUserListDto, AmityComment>(
    110,
    CommentKeyCreator(referenceId, referenceType, parentId, isDeleted, sortOption)
)
{
    override fun provideReactorPublisher(): Flowable<AmityComment> {
        return CommentReactorUseCase().execute(
            referenceId, referenceType, parentId, isDeleted, dynamicQueryStreamKeyCreator, 110)
    }


    override fun getFirstPageRequest(pageSize: Int): Single<EkoCommentAndUserListDto> {
        // With FIRST_CREATED, pageSize goes in the third option argument. Any other sort puts it
        // in the fourth argument instead.
        val option = if (sortOption == AmityCommentSortOption.FIRST_CREATED) {
                CommentQueryRequest.CommentQueryRequestOptions(null, null, pageSize, null, null, null, "scrollable")
            } else {
                CommentQueryRequest.CommentQueryRequestOptions(null, null, null, pageSize, null, null, "scrollable")
            }
        return getRequest(option)
    }

    override fun getFetchByTokenRequest(token: String): Single<EkoCommentAndUserListDto> {
        // A follow-up page carries only the token, as the eighth argument, with no size.
        // getRequest adds the filters.
        val option = CommentQueryRequest.CommentQueryRequestOptions(null, null, null, null, null, null, "scrollable", token)
        return getRequest(option)
    }

    override fun persistResponse(dto: EkoCommentAndUserListDto): Completable {
        return CommentQueryPersister().persist(dto).toV2()
    }

    override fun convertResponseToQueryToken(dto: EkoCommentAndUserListDto): QueryStreamQueryToken {
        val sortByFirstCreated = sortOption == AmityCommentSortOption.FIRST_CREATED
        // With FIRST_CREATED, the response's next token fills the first token slot and previous
        // fills the second. Other sorts swap them, so next "n" and previous "p" give ("p", "n").
        // The id list is empty when comments is null.
        return DynamicQueryStreamQueryToken(
            dynamicQueryStreamKeyCreator,
            if (sortByFirstCreated) dto.token?.next else dto.token?.previous,
            if (sortByFirstCreated) dto.token?.previous else dto.token?.next,
            dto.comments?.map { it.commentId } ?: emptyList()
        )
    }

    /**
     * Combines the options with the mediator's fixed filters, so first-page and token requests
     * query the same reference.
     */
    private fun getRequest(options: CommentQueryRequest.CommentQueryRequestOptions): Single<EkoCommentAndUserListDto>
    {
        return CommentRemoteDataStore().getComments(
            CommentQueryRequest(
                referenceId,
                referenceType,
                isFilterByParentId,
                parentId,
                isDeleted,
                options = options
            )
        ).toV2()
    }
}
