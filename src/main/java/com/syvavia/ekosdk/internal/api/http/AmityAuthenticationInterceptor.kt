package com.syvavia.ekosdk.internal.api.http

import com.elvivik.socialcloud.sdk.AmityCoreClient
import com.elvivik.socialcloud.sdk.core.token.AmitySession
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the api key and the session's access token to every request but the login's, waiting
 * for a login under way.
 */
internal class AmityAuthenticationInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
        val apiKey = AmityCoreClient.apiKey
        if (apiKey.isNotEmpty() && chain.request().header(API_KEY_HEADER) == null) {
            builder.header(API_KEY_HEADER, apiKey)
        }
        val login = chain.request().url.encodedPath.endsWith("/sessions")
        (if (login) null else AmitySession.await())?.let {
            builder.header("Authorization", "Bearer ${it.accessToken}")
        }
        val response = chain.proceed(builder.build())
        // The server's clock is kept so AmityCoreClient.getServerTime() follows it.
        response.headers.getDate("Date")?.let {
            AmityCoreClient.serverTimeOffsetMillis = it.time - System.currentTimeMillis()
        }
        return response
    }

    companion object {
        private const val API_KEY_HEADER = "X-API-Key"
    }
}
