/*
 * Builds requests and calls the CommunityApi service obtained from EkoApi.get. Each method returns
 * a cold Single carrying the server's community list DTO, or a deletion DTO for deletes. No
 * database is touched here, so saving the results locally is up to the caller.
 */
package com.elvivik.socialcloud.sdk.social.data.community

import com.elvivik.socialcloud.sdk.infra.retrofit.request.QueryOptionsRequestParams
import com.syvavia.ekosdk.internal.api.EkoApi
import com.syvavia.ekosdk.internal.api.dto.CommunityListQueryDto
import com.syvavia.ekosdk.internal.api.dto.EkoDeletionDto
import com.syvavia.ekosdk.internal.api.socket.request.CommunityCreateRequest
import com.syvavia.ekosdk.internal.api.socket.request.CommunityUpdateRequest
import com.google.gson.JsonObject
import io.reactivex.rxjava3.core.Single

class CommunityRemoteDataStore {

    fun createCommunity(
        displayName: String,
        description: String?,
        categoryIds: List<String>?,
        isPublic: Boolean?,
        metadata: JsonObject?,
        userIds: List<String>?,
        avatarFileId: String?,
        needApprovalOnPostCreation: Boolean?,
        onlyAdminCanPost: Boolean?
    ): Single<CommunityListQueryDto> {
        // Constructor arguments are positional, so this order must match CommunityCreateRequest's
        // parameter order.
        val request = CommunityCreateRequest(
            displayName,
            description,
            categoryIds,
            isPublic,
            metadata,
            userIds,
            avatarFileId,
            needApprovalOnPostCreation,
            onlyAdminCanPost
        )
        return EkoApi.get<CommunityApi>().createCommunity(request)
    }

    fun updateCommunity(
        communityId: String,
        displayName: String?,
        description: String?,
        categoryIds: List<String>?,
        isPublic: Boolean?,
        metadata: JsonObject?,
        avatarFileId: String?,
        needApprovalOnPostCreation: Boolean?,
        onlyAdminCanPost: Boolean?
    ): Single<CommunityListQueryDto> {
        // Here isPublic comes before categoryIds, unlike in createCommunity, so any reordering
        // must follow CommunityUpdateRequest's own parameter order.
        val request = CommunityUpdateRequest(
            communityId,
            displayName,
            description,
            isPublic,
            categoryIds,
            metadata,
            avatarFileId,
            needApprovalOnPostCreation,
            onlyAdminCanPost
        )
        // The community id is sent both in the request path and inside the request body.
        return EkoApi.get<CommunityApi>().updateCommunity(communityId, request)
    }

    fun joinCommunity(communityId: String): Single<CommunityListQueryDto> {
        return EkoApi.get<CommunityApi>().joinCommunity(communityId)
    }

    fun leaveCommunity(communityId: String): Single<CommunityListQueryDto> {
        return EkoApi.get<CommunityApi>().leaveCommunity(communityId)
    }

    fun deleteCommunity(communityId: String): Single<EkoDeletionDto> {
        return EkoApi.get<CommunityApi>().deleteCommunity(communityId)
    }

    fun getCommunity(communityId: String): Single<CommunityListQueryDto> {
        return EkoApi.get<CommunityApi>().getCommunity(communityId)
    }

    /**
     * Only limit and token are taken from options; the token selects the next page of a previous
     * result.
     */
    fun getRecommendedCommunities(options: QueryOptionsRequestParams): Single<CommunityListQueryDto> {
        return EkoApi.get<CommunityApi>().getRecommendedCommunities(options.limit, options.token)
    }

    fun getTrendingCommunities(options: QueryOptionsRequestParams): Single<CommunityListQueryDto> {
        return EkoApi.get<CommunityApi>().getTrendingCommunities(options.limit, options.token)
    }

    /**
     * filter and sortBy arrive as plain strings, not the enum types the local store takes. Every
     * criterion defaults to null, so callers pass only the ones they need.
     */
    fun queryCommunities(
            keyword: String? = null,
            categoryId: String? = null,
            filter: String? = null,
            sortBy: String? = null,
            isDeleted: Boolean? = null,
            options: QueryOptionsRequestParams
    ): Single<CommunityListQueryDto> {
        return EkoApi.get<CommunityApi>().queryCommunities(keyword, categoryId, filter, sortBy, isDeleted, options.limit, options.token)
    }

}
