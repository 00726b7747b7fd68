/*
 * Fetches leaderboards with an entryBuffer query parameter that defaults to 25. Each entry in
 * options is added as a further query parameter of its own.
 */
package com.talveno.android.data.services

import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.LeaderboardModel
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface LeaderboardService {
    @GET("/api/leaderboards")
    suspend fun getLeaderboard(
        @Query(value = "entryBuffer") entryBuffer: Int = 25,
        @QueryMap options: Map<String, String?>
    ): Response<ApiResponse<List<LeaderboardModel>>>
}
