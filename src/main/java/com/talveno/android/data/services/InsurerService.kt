/*
 * Declares the Retrofit calls that link insurers to a user: adding a link, listing a user's links,
 * reading insurer categories and deleting a link. Listing defaults userId to the literal me. Each
 * call returns a Response, so the caller checks the status.
 */
package com.talveno.android.data.services

import com.talveno.android.data.models.AddUserInsurerRequest
import com.talveno.android.data.models.ApiRequest
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.InsurerCategory
import com.talveno.android.data.models.UserInsurerModel
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface InsurerService {
    @POST("/api/user-insurers")
    suspend fun addUserInsurers(
        @Body insurerRequest: ApiRequest<AddUserInsurerRequest>
    ): Response<ApiResponse<UserInsurerModel>>

    @GET("/api/user-insurers")
    suspend fun getUserInsurers(
        @Query("userId") userId: String = "me"
    ): Response<ApiResponse<List<UserInsurerModel>>>

    @GET("/api/insurer-categories")
    suspend fun getInsurerCategories(): Response<ApiResponse<List<InsurerCategory>>>

    /**
     * With a Void body type the body is always null, so only the status code tells the caller
     * whether the link was removed.
     */
    @DELETE("/api/user-insurers/{userInsurerId}")
    suspend fun deleteUserInsurer(
        @Path("userInsurerId") userInsurerId: String,
    ): Response<Void?>
}
