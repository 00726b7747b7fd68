/*
 * Declares the Retrofit endpoints for medical condition categories and for a user's own
 * conditions. Each suspend call returns a Response, so an HTTP error arrives as a status code
 * rather than as an exception.
 */
package com.talveno.android.data.services

import com.talveno.android.data.models.ApiRequest
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.MedicalCondtionCategory
import com.talveno.android.data.models.UserMedicalConditionModel
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface MedicalConditionsService {

    /**
     * userId defaults to "me", so a plain call sends ?userId=me. The leading slash makes the path
     * resolve from the host root of the base URL, not from any path the base URL carries.
     */
    @GET("/api/medical-condition-categories")
    suspend fun getMedicalConditions(
        @Query("userId") userId: String = "me"
    ): Response<ApiResponse<List<MedicalCondtionCategory>>>

    @GET("/api/user-medical-conditions")
    suspend fun getUserMedicalConditions(
        @Query("userId") userId: String = "me"
    ): Response<ApiResponse<List<UserMedicalConditionModel>>>

    /**
     * Unlike the two GETs, this call takes the Authorization value from the caller. The static
     * OMIT_AUTHENTICATACTION header is sent along with it.
     */
    @Headers("OMIT_AUTHENTICATACTION:true")
    @POST("/api/user-medical-conditions")
    suspend fun addUserMedicalCondition(
        @Header("Authorization") bearerToken: String,
        @Body request: ApiRequest<UserMedicalConditionModel>
    ): Response<ApiResponse<UserMedicalConditionModel>>

    /**
     * Response<Void> carries no parsed body, so success can be read only from the status code.
     */
    @Headers("OMIT_AUTHENTICATACTION:true")
    @DELETE("/api/user-medical-conditions/{userMedicalConditionId}")
    suspend fun deleteUserMedicalCondition(
        @Header("Authorization") bearerToken: String,
        @Path("userMedicalConditionId") userMedicalConditionId: String
    ): Response<Void>
}
