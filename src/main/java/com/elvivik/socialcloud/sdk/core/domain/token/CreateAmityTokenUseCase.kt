/*
 * Gets an access token by posting a session request with a fresh OkHttp client rather than the
 * SDK's Retrofit API. The body carries the user id, this device's id and the optional display name
 * and auth token, and the API key goes in the X-API-Key header. The blocking call sits inside
 * Single.fromCallable on the io scheduler, so nothing is sent until the Single is subscribed.
 */
package com.elvivik.socialcloud.sdk.core.domain.token

import com.elvivik.socialcloud.sdk.AmityEndpoint
import com.elvivik.socialcloud.sdk.AmityOkHttp
import com.elvivik.socialcloud.sdk.core.data.auth.AmityUserToken
import com.elvivik.socialcloud.sdk.core.error.AmityError
import com.elvivik.socialcloud.sdk.core.error.AmityException
import com.elvivik.socialcloud.sdk.core.token.AmitySession
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Creates a session for a user on the given endpoint, without making it this device's session,
 * and hands out its access token.
 */
internal class CreateAmityTokenUseCase {

    fun execute(
        endpoint: AmityEndpoint,
        apiKey: String,
        userId: String,
        displayName: String?,
        secureToken: String?
    ): Single<AmityUserToken> = Single.fromCallable {
        val body = JsonObject().apply {
            addProperty("userId", userId)
            addProperty("deviceId", AmitySession.deviceId())
            displayName?.let { addProperty("displayName", it) }
            secureToken?.let { addProperty("authToken", it) }
        }
        // trimEnd keeps a single slash, so both "host/" and "host" become "host/api/v3/sessions".
        val request = Request.Builder()
            .url(endpoint.httpEndpoint.trimEnd('/') + "/api/v3/sessions")
            .header("X-API-Key", apiKey)
            .post(body.toString().toRequestBody("application/json; charset=utf-8".toMediaType()))
            .build()
        AmityOkHttp.newBuilder().build().newCall(request).execute().use { response ->
            val json = response.body?.string()?.let { runCatching { JsonParser.parseString(it).asJsonObject }.getOrNull() }
            if (!response.isSuccessful || json == null) {
                // Uses the server's message and code when present; a missing field or an unknown
                // code maps to AmityError.UNKNOWN. A non-2xx status fails even when its body
                // parses.
                throw AmityException.create(
                    json?.get("message")?.asString ?: "token creation failed", null,
                    AmityError.from(json?.get("code")?.asInt ?: AmityError.UNKNOWN.code)
                )
            }
            // A success body without an accessToken field fails the Single instead of returning a
            // token.
            AmityUserToken(json.get("accessToken").asString)
        }
    }.subscribeOn(Schedulers.io())
}
