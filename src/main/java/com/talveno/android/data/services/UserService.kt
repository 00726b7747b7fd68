/*
 * Reads and updates the signed-in user's profile, behaviors, statistics and account. It also posts
 * support requests, verification codes and legal consents. Calls that take a perx-api-version
 * header default it to 1.0.2, while getMyUser and both PUTs send no such header.
 */
package com.talveno.android.data.services

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.talveno.android.data.models.ApiRequest
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.BehaviorResponseModel
import com.talveno.android.data.models.LegalConsentModel
import com.talveno.android.data.models.SupportRequest
import com.talveno.android.data.models.User
import com.talveno.android.data.models.UserAccount
import com.talveno.android.data.models.UserDto
import com.talveno.android.data.models.UserStatistics
import com.talveno.android.data.models.UserStatsExport
import com.talveno.android.data.models.VerifyCodeRequest
import com.talveno.android.data.models.VerifyCodeResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface UserService {

    // Special Case: returns "User"
    // Get the current logged in user
    @GET("/api/users/me")
    suspend fun getMyUser(): Response<ApiResponse<User>>

    // Get user behaviors
    @GET("/api/users/me/behaviors")
    suspend fun getMyBehaviors(
        @Header("perx-api-version") header: String = "1.0.2"
    ): Response<ApiResponse<BehaviorResponseModel>>

    // update my user with new settings
    @PUT("/api/users/me")
    suspend fun sendFirebaseToken(
        @Body request: ApiRequest<JsonObject> // Takes a simple JSON object
    ): Response<ApiResponse<User>>

    /**
     * Uses the same PUT endpoint as sendFirebaseToken, but with a full typed UserDto body instead
     * of a hand-built JsonObject. Both return the updated User.
     */
    @PUT("/api/users/me")
    suspend fun updateMyUser(
        @Body request: ApiRequest<UserDto>
    ): Response<ApiResponse<User>>

    /**
     * The header parameter precedes the required map, so a Kotlin caller keeping the 1.0.2 default
     * has to pass parameters by name. Each map entry becomes a query parameter.
     */
    @GET("/api/users/me/statistics")
    suspend fun getMyUserStatistics(
        @Header("perx-api-version") header: String = "1.0.2",
        @QueryMap parameters: Map<String, String>
    ): Response<ApiResponse<UserStatistics>>

    @GET("/api/users/me/account")
    suspend fun getMyUserAccount(
        @Header("perx-api-version") header: String = "1.0.2"
    ): Response<ApiResponse<UserAccount>>

    @POST("/api/users/me/statistics-export")
    suspend fun getHealthSummary(
        @Query("toDate") toDate: String
    ): Response<ApiResponse<UserStatsExport>>

    /**
     * The response data type is Unit, so the wrapper carries no usable payload.
     */
    @POST("/api/support")
    suspend fun getSupport(
        @Body request: ApiRequest<SupportRequest>
    ): Response<ApiResponse<Unit>>

    @POST("/api/verifications")
    suspend fun verifyCode(
        @Body request: ApiRequest<VerifyCodeRequest>
    ): Response<ApiResponse<VerifyCodeResponse>>

    /**
     * Sends all consents as one list in a single request. The reply stays an untyped JsonElement
     * for the caller to read.
     */
    @POST("/api/user-legal-consents")
    suspend fun acceptTerms(
        @Body request: ApiRequest<List<LegalConsentModel>>
    ): Response<ApiResponse<JsonElement>>
}
