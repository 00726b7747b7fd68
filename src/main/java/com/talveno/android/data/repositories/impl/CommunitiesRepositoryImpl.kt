/*
 * Joins a user to a community through the remote community service and returns the outcome as an
 * ApiResponse<Unit>. The public suspend method moves the work onto the given dispatcher, which
 * defaults to IO. A private helper then builds the request body and hands the call to the
 * inherited executeDefaultRequest under the label "JoinCommunityRequest".
 */
package com.talveno.android.data.repositories.impl

import com.talveno.android.data.models.ApiRequest
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.repositories.BaseRepository
import com.talveno.android.data.repositories.CommunitiesRepository
import com.talveno.android.data.services.CommunityService
import com.talveno.android.data.services.JoinCommunityRequest
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CommunitiesRepositoryImpl(
    private val communityService: CommunityService,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
) : BaseRepository(), CommunitiesRepository {
    override suspend fun joinCommunity(communityId: String, userId: String): ApiResponse<Unit> {
        return withContext(dispatcher) {
            joinCommunityInWebService(communityId, userId)
        }
    }

    private suspend fun joinCommunityInWebService(
        communityId: String,
        userId: String
    ): ApiResponse<Unit> {
        // Only the user id goes in the request body, while the community id is passed to the
        // service as a separate argument.
        val request = ApiRequest(
            data = JoinCommunityRequest(
                userId = userId,
            )
        )
        return executeDefaultRequest("JoinCommunityRequest", {
            communityService.joinCommunity(communityId, request)
        })
    }
}
