/*
 * Serves one community's or one user's post feed to the paging layer. A single request builder
 * makes both the first page (by limit) and later pages (by token), and every response is persisted
 * as posts. Each response then becomes a dynamic query token whose key creator also filters the
 * local rows. The reactor publisher watches the latest post of the same target with the same key
 * creator and nonce, so local changes and paged ids refer to one stream.
 */
package com.syvavia.ekosdk.internal.repository.post

import com.elvivik.socialcloud.sdk.infra.retrofit.request.QueryOptionsRequestParams
import com.elvivik.socialcloud.sdk.social.data.post.PostQueryPersister
import com.elvivik.socialcloud.sdk.social.data.post.PostRemoteDataStore
import com.elvivik.socialcloud.sdk.social.data.post.PostRepository
import com.elvivik.socialcloud.sdk.social.feed.AmityFeedType
import com.elvivik.socialcloud.sdk.social.feed.AmityPost
import com.syvavia.core.utils.toV2
import com.syvavia.ekosdk.internal.PostEntity
import com.syvavia.ekosdk.internal.api.dto.EkoPostQueryDto
import com.syvavia.ekosdk.internal.keycreator.DynamicQueryStreamKeyCreator
import com.syvavia.ekosdk.internal.mediator.DynamicQueryStreamMediator
import com.syvavia.ekosdk.internal.token.DynamicQueryStreamQueryToken
import com.syvavia.ekosdk.internal.token.QueryStreamQueryToken
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single

/**
 * Pages the posts of one target's feed (a community's or a user's): what CommunityPostMediator and
 * UserPostMediator share; each names its target type, nonce and key creator, and a community its feed type.
 */
internal abstract class TargetPostMediator(
    private val targetType: AmityPost.TargetType,
    private val targetId: String,
    private val sortBy: String,
    private val isDeleted: Boolean?,
    private val feedType: AmityFeedType?,
    private val postTypes: List<AmityPost.DataType>,
    nonce: Int,
    keyCreator: DynamicQueryStreamKeyCreator
) : DynamicQueryStreamMediator<PostEntity, EkoPostQueryDto, AmityPost>(nonce, keyCreator) {

    /**
     * targetType is sent as its apiKey. feedType is null for user feeds, as UserPostMediator
     * passes null.
     */
    override fun provideReactorPublisher(): Flowable<AmityPost> {
        return PostRepository().getLatestPost(
            targetId,
            targetType.apiKey,
            isDeleted,
            postTypes,
            dynamicQueryStreamKeyCreator,
            nonce,
            feedType
        ).toV2()
    }

    /**
     * Both page requests go through request(), so the target, sort, deletion, feed and type
     * filters stay the same across pages; only the limit or the token differs.
     */
    override fun getFirstPageRequest(pageSize: Int): Single<EkoPostQueryDto> =
        request(QueryOptionsRequestParams(limit = pageSize))

    override fun getFetchByTokenRequest(token: String): Single<EkoPostQueryDto> =
        request(QueryOptionsRequestParams(token = token))

    /**
     * Posts are stored with the same persister the global feeds use.
     */
    override fun persistResponse(dto: EkoPostQueryDto): Completable =
        PostQueryPersister().persist(dto).toV2()

    /**
     * Uses the dynamic token rather than the plain one, so the key creator's filter also applies
     * to this page's local rows. Null paging gives null tokens.
     */
    override fun convertResponseToQueryToken(dto: EkoPostQueryDto): QueryStreamQueryToken =
        DynamicQueryStreamQueryToken(
            dynamicQueryStreamKeyCreator,
            dto.paging?.next,
            dto.paging?.previous,
            dto.posts.map { it.postId }
        )

    /**
     * Feed types are sent as a one-element list holding feedType's apiKey, or as null when there
     * is no feed type. For example, empty postTypes send an empty dataTypes list with
     * matchingOnlyParentPost true, while any listed type sends false.
     */
    private fun request(options: QueryOptionsRequestParams): Single<EkoPostQueryDto> {
        // Without a type filter only parent posts are listed, as in the key creator's filter.
        return PostRemoteDataStore().queryPosts(
            targetType = targetType.apiKey,
            targetId = targetId,
            sortBy = sortBy,
            isDeleted = isDeleted,
            feedTypes = feedType?.let { listOf(it.apiKey) },
            dataTypes = postTypes.map { it.apiKey },
            matchingOnlyParentPost = postTypes.isEmpty(),
            options = options
        ).toV2()
    }
}
