/*
 * Reads the level definitions and updates one user level record by its id. The PUT sends a
 * UserLevelModel wrapped in ApiRequest and parses the returned record.
 */
package com.talveno.android.data.services

import com.talveno.android.data.models.ApiRequest
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.LevelModel
import com.talveno.android.data.models.UserLevelModel
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Path

interface LevelService {
    @GET("/api/levels")
    suspend fun getLevels(
    ): Response<ApiResponse<List<LevelModel>>>

    @PUT("/api/user-levels/{userLevelId}")
    suspend fun updateUserLevel(
        @Path("userLevelId") userLevelId: String,
        @Body request: ApiRequest<UserLevelModel>,
    ): Response<ApiResponse<UserLevelModel>>
}
