package com.elvivik.socialcloud.sdk.core.token

import com.google.gson.JsonObject
import com.syvavia.ekosdk.internal.api.dto.EkoUserDto
import io.reactivex.rxjava3.core.Single
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * Session (login) endpoint. The api key goes in its own header; no access token exists yet.
 */
internal interface AmitySessionApi {

    @POST("api/v3/sessions")
    fun createSession(
        @Header("X-API-Key") apiKey: String,
        @Body request: SessionRequest
    ): Single<SessionResponse>
}

internal data class SessionRequest(
    val userId: String,
    val deviceId: String,
    val displayName: String?,
    val authToken: String?,
    val deviceInfo: JsonObject
)

internal class SessionResponse {
    var accessToken: String? = null
    var users: List<EkoUserDto>? = null
}
