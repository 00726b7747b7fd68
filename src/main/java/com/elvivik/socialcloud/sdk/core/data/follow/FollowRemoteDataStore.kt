/*
 * Thin remote layer over FollowApi that fetches the Retrofit service from EkoApi on every call and
 * returns its Single unchanged, with no caching or mapping. Status filters are sent as their
 * apiKey string.
 */
package com.elvivik.socialcloud.sdk.core.data.follow

import com.elvivik.socialcloud.sdk.core.user.AmityFollowStatusFilter
import com.syvavia.ekosdk.internal.api.EkoApi
import com.syvavia.ekosdk.internal.api.dto.EkoFollowListDto
import com.syvavia.ekosdk.internal.api.dto.EkoFollowQueryDto
import io.reactivex.rxjava3.core.Single

internal class FollowRemoteDataStore {

    /**
     * Follow and unfollow hit the same following path with POST and DELETE, and accept and decline
     * do the same on the followers path.
     */
    fun requestFollow(userId: String): Single<EkoFollowListDto> {
        return EkoApi.get<FollowApi>().requestFollow(userId)
    }

    fun unfollow(userId: String): Single<EkoFollowListDto> {
        return EkoApi.get<FollowApi>().unfollow(userId)
    }

    fun acceptFollow(userId: String): Single<EkoFollowListDto> {
        return EkoApi.get<FollowApi>().acceptFollow(userId)
    }

    fun declineFollow(userId: String): Single<EkoFollowListDto> {
        return EkoApi.get<FollowApi>().declineFollow(userId)
    }

    fun getMyFollowInfo(): Single<EkoFollowListDto> {
        return EkoApi.get<FollowApi>().getMyFollowInfo()
    }

    fun getUserFollowInfo(userId: String): Single<EkoFollowListDto> {
        return EkoApi.get<FollowApi>().getUserFollowInfo(userId)
    }

    /**
     * limit and token default to null, and Retrofit leaves out any query parameter whose value is
     * null, so a first-page request sends only status. Pass the token from a previous page to get
     * the next one.
     */
    fun getMyFollowers(filter : AmityFollowStatusFilter, limit: Int? = null, token: String? = null): Single<EkoFollowQueryDto> {
        return EkoApi.get<FollowApi>().queryMyFollowers(status = filter.apiKey, limit = limit, token = token)
    }

    fun getUserFollowers(userId: String, filter: AmityFollowStatusFilter, limit: Int? = null, token: String? = null): Single<EkoFollowQueryDto> {
        return EkoApi.get<FollowApi>().queryUserFollowers(userId = userId, status = filter.apiKey, limit = limit, token = token)
    }

    fun getMyFollowings(filter : AmityFollowStatusFilter, limit: Int? = null, token: String? = null): Single<EkoFollowQueryDto> {
        return EkoApi.get<FollowApi>().queryMyFollowings(status = filter.apiKey, limit = limit, token = token)
    }

    fun getUserFollowings(userId: String, filter: AmityFollowStatusFilter, limit: Int? = null, token: String? = null): Single<EkoFollowQueryDto> {
        return EkoApi.get<FollowApi>().queryUserFollowings(userId = userId, status = filter.apiKey, limit = limit, token = token)
    }

}
