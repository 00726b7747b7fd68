/*
 * Fetches the client configuration as untyped JSON for callers to parse, with the
 * OMIT_AUTHENTICATACTION header and a perx-api-version header that defaults to 1.0.1.
 */
package com.talveno.android.data.services

import com.google.gson.JsonElement
import com.talveno.android.data.models.ApiResponse
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers

interface ClientConfigService {

    @Headers("OMIT_AUTHENTICATACTION:true")
    @GET("/api/client-config")
    suspend fun getClientConfig(
        @Header("perx-api-version") perxApiVersion: String = "1.0.1",
    ): Response<ApiResponse<JsonElement>>
}
