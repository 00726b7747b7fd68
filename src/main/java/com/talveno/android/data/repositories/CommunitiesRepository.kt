/*
 * Declares one suspending call that joins a user to a community, returning no payload.
 */
package com.talveno.android.data.repositories

import com.talveno.android.data.models.ApiResponse

interface CommunitiesRepository {
    suspend fun joinCommunity(
        communityId: String,
        userId: String,
    ): ApiResponse<Unit>
}
