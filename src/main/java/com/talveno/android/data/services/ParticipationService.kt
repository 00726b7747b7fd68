/*
 * Fetches the signed-in user's participations, using a token and free-form query options that the
 * caller supplies.
 */
package com.talveno.android.data.services

import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.ParticipationModel
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.QueryMap

interface ParticipationService {
    /**
     * This is not a suspend function. The returned Call does nothing until the caller runs
     * execute() or enqueue(), and each Call can run only once.
     */
    @GET("/api/users/me/participations")
    fun getParticipations(
        @Header("Authorization") bearerToken: String,
        // Using a map to allow for flexible query parameters.
        @QueryMap options: Map<String, String>
    ): Call<ApiResponse<List<ParticipationModel>>>
}
