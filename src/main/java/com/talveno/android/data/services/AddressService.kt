/*
 * Declares the Retrofit calls that create, update and list addresses under the /api/users/me path.
 * Each call is a suspend call returning a Response, so an HTTP error status arrives inside the
 * Response for the caller to check rather than as a thrown exception.
 */
package com.talveno.android.data.services

import com.talveno.android.data.models.AddressModel
import com.talveno.android.data.models.ApiRequest
import com.talveno.android.data.models.ApiResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

interface AddressService {
    @POST("/api/users/me/addresses")
    suspend fun submitAddress(
        @Body addressRequest: ApiRequest<AddressModel>,
    ): Response<ApiResponse<AddressModel>>

    @PUT("/api/users/me/addresses/{addressId}")
    suspend fun updateAddress(
        @Path("addressId") addressId: String,
        @Body addressRequest: ApiRequest<AddressModel>,
    ): Response<ApiResponse<AddressModel>>

    @GET("/api/users/me/addresses")
    suspend fun getAddresses(): Response<ApiResponse<List<AddressModel>>>
}
