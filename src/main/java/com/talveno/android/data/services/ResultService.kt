/*
 * Reads and updates game results for the current user.
 */
package com.talveno.android.data.services

import com.google.gson.JsonObject
import com.talveno.android.data.models.ApiRequest
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.ResultModel
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.QueryMap

interface ResultService {
    /**
     * The options map is appended after the fixed userId=me, so a map holding page=2 yields
     * ?userId=me&page=2. A userId entry in the map would send that parameter twice.
     */
    @GET("/api/results?userId=me")
    suspend fun getResults(
        // Using a map to allow for flexible query parameters.
        @QueryMap options: Map<String, String>
    ): Response<ApiResponse<List<ResultModel>>>

    @GET("/api/results/{resultId}")
    suspend fun getResult(
        @Path("resultId") resultId: String
    ): Response<ApiResponse<ResultModel>>

    /**
     * This method and the next two share one PUT endpoint and one signature. The only difference
     * between them is the JsonObject the caller builds.
     */
    @PUT("/api/results/{resultId}")
    suspend fun deletePrizeFromResult(
        @Path("resultId") resultId: String,
        @Body apiRequest: ApiRequest<JsonObject>
    ): Response<ApiResponse<ResultModel>>

    @PUT("/api/results/{resultId}")
    suspend fun claimPrizeFromResult(
        @Path("resultId") resultId: String,
        @Body apiRequest: ApiRequest<JsonObject>
    ): Response<ApiResponse<ResultModel>>

    @PUT("/api/results/{resultId}")
    suspend fun setGameCompleted(
        @Path("resultId") resultId: String,
        @Body apiRequest: ApiRequest<JsonObject>
    ): Response<ApiResponse<ResultModel>>
}
