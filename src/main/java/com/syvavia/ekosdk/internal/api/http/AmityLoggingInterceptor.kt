package com.syvavia.ekosdk.internal.api.http

import okhttp3.Interceptor
import okhttp3.Response
import timber.log.Timber

/**
 * Logs each request's method, url, status and duration (no headers or bodies, so no token).
 */
internal class AmityLoggingInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val start = System.nanoTime()
        val response = chain.proceed(request)
        val tookMs = (System.nanoTime() - start) / 1_000_000
        Timber.tag("AmityHttp").d("%s %s -> %d (%dms)", request.method, request.url, response.code, tookMs)
        return response
    }
}
