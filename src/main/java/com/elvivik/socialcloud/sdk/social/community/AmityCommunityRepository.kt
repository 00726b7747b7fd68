package com.elvivik.socialcloud.sdk.social.community

import com.syvavia.core.utils.toV2
import com.syvavia.ekosdk.internal.usecase.community.CommunityLiveObjectUseCase
import com.syvavia.ekosdk.internal.usecase.community.DeleteCommunityUseCase
import com.syvavia.ekosdk.internal.usecase.community.JoinCommunityUseCase
import com.syvavia.ekosdk.internal.usecase.community.LeaveCommunityUseCase
import com.syvavia.ekosdk.internal.usecase.community.RecommendedCommunityQueryUseCase
import com.syvavia.ekosdk.internal.usecase.community.TrendingCommunityQueryUseCase
import io.reactivex.Completable
import io.reactivex.Flowable

/**
A top level repository for community management : getCommunity, communityParticipation, notification, communityModeration
 */
class AmityCommunityRepository {

    /**
    Starts creating a community by providing community name

    @return AmityCommunityWithDisplayNameCreateByAdmin.Builder
     */
    fun createCommunity(displayName: String): AmityCommunityWithDisplayNameCreateByAdmin.Builder =
        AmityCommunityWithDisplayNameCreateByAdmin.Builder(displayName)

    /**
    Starts getting community collection that matches with provided query parameters

    @return AmityCommunityQueryWithKeywordBuilder
     */
    fun getCommunities(): AmityCommunityQueryWithKeywordBuilder.Builder =
        AmityCommunityQueryWithKeywordBuilder.Builder()

    /**
    Returns a collection of recommended communities

    @return a collection of recommended communities
     */
    fun getRecommendedCommunities(): Flowable<List<AmityCommunity>> {
        // Each call builds a new use case and passes its stream through toV2 to match the
        // io.reactivex types this class returns.
        return RecommendedCommunityQueryUseCase()
            .execute()
            .toV2()
    }

    /**
    Returns a collection of trending communities

    @return a collection of trending communities
     */
    fun getTrendingCommunities(): Flowable<List<AmityCommunity>> {
        // Same pattern as the recommended list, with a new use case on every call, so two calls
        // give two independent streams.
        return TrendingCommunityQueryUseCase()
            .execute()
            .toV2()
    }

    /**
    Creates an AmityCommunityParticipation instance for managing communtiy participation

    @return an AmityCommunityParticipation instance for managing communtiy participation
     */
    fun membership(communityId: String): AmityCommunityParticipation =
        AmityCommunityParticipation(communityId)

    /**
    Starts getting community that matches community id

    @return Flowable of AmityCommunity

    @see AmityCommunity
     */
    fun getCommunity(communityId: String): Flowable<AmityCommunity> =
        CommunityLiveObjectUseCase()
            .execute(communityId)
            .toV2()

    /**
     * Returns a fresh query builder and runs no use case here, unlike the recommended and trending
     * lists, which run their use case as soon as they are called.
     */
    fun getCategories(): AmityCommunityCategoryQuery.Builder =
        AmityCommunityCategoryQuery.Builder()

    /**
    Starts deleting community with an associateding communityID.

    @return Completable indicates operation result
     */
    fun deleteCommunity(communityId: String): Completable =
        DeleteCommunityUseCase()
            .execute(communityId)
            .toV2()

    /**
    Starts updating community with an associateding communityID.

    @return AmityCommunityWithCommunityIdByAdminUpdate.Builder
     */
    fun updateCommunity(communityId: String): AmityCommunityWithCommunityIdByAdminUpdate.Builder =
        AmityCommunityWithCommunityIdByAdminUpdate.Builder(communityId)

    /**
    Starts joining community with an associateding communityID.

    @return Completable indicates operation result
     */
    fun joinCommunity(communityId: String): Completable =
        JoinCommunityUseCase()
            .execute(communityId)
            .toV2()

    /**
    Starts leaving community with an associateding communityID.

    @return Completable indicates operation result
     */
    fun leaveCommunity(communityId: String): Completable =
        LeaveCommunityUseCase()
            .execute(communityId)
            .toV2()

    /**
    Creates an AmityCommunityModeration instance for managing community moderation

    see [AmityCommunityModeration]

    @return an AmityCommunityModeration instance for managing community moderation
     */
    fun moderation(communityId: String): AmityCommunityModeration =
        AmityCommunityModeration(communityId)

    /**
    Creates an AmityCommunityNotification instance for managing community notification

    @return an AmityCommunityNotification instance for managing community notification
     */
    fun notification(communityId: String): AmityCommunityNotification =
        AmityCommunityNotification(communityId)

}
