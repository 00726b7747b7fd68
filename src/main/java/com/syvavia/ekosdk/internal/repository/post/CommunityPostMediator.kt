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
import com.syvavia.ekosdk.internal.keycreator.CommunityPostKeyCreator
import com.syvavia.ekosdk.internal.mediator.DynamicQueryStreamMediator
import com.syvavia.ekosdk.internal.token.DynamicQueryStreamQueryToken
import com.syvavia.ekosdk.internal.token.QueryStreamQueryToken
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single

/**
 * Pages the posts of one community feed. Uses the same key creator and nonce (107) as
 * AmityCommunityPostPagingDao, so the paged ids and the local query line up.
 */
internal class CommunityPostMediator(
    private val communityId: String,
    private val sortBy: String,
    private val isDeleted: Boolean?,
    private val feedType: AmityFeedType,
    private val postTypes: List<AmityPost.DataType>
) : DynamicQueryStreamMediator<PostEntity, EkoPostQueryDto, AmityPost>(
    NONCE,
    CommunityPostKeyCreator(communityId, sortBy, isDeleted, feedType, postTypes)
) {

    override fun provideReactorPublisher(): Flowable<AmityPost> {
        return PostRepository().getLatestPost(
            communityId,
            AmityPost.TargetType.COMMUNITY.apiKey,
            isDeleted,
            postTypes,
            dynamicQueryStreamKeyCreator,
            NONCE,
            feedType
        ).toV2()
    }

    override fun getFirstPageRequest(pageSize: Int): Single<EkoPostQueryDto> =
        request(QueryOptionsRequestParams(limit = pageSize))

    override fun getFetchByTokenRequest(token: String): Single<EkoPostQueryDto> =
        request(QueryOptionsRequestParams(token = token))

    override fun persistResponse(dto: EkoPostQueryDto): Completable =
        PostQueryPersister().persist(dto).toV2()

    override fun convertResponseToQueryToken(dto: EkoPostQueryDto): QueryStreamQueryToken =
        DynamicQueryStreamQueryToken(
            dynamicQueryStreamKeyCreator,
            dto.paging?.next,
            dto.paging?.previous,
            dto.posts.map { it.postId }
        )

    private fun request(options: QueryOptionsRequestParams): Single<EkoPostQueryDto> {
        // Without a type filter only parent posts are listed, as in the key creator's filter.
        return PostRemoteDataStore().queryPosts(
            targetType = AmityPost.TargetType.COMMUNITY.apiKey,
            targetId = communityId,
            sortBy = sortBy,
            isDeleted = isDeleted,
            feedTypes = listOf(feedType.apiKey),
            dataTypes = postTypes.map { it.apiKey },
            matchingOnlyParentPost = postTypes.isEmpty(),
            options = options
        ).toV2()
    }

    companion object {
        const val NONCE = 107
    }
}
