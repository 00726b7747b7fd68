/*
 * Adds fixed app and device headers to every outgoing OkHttp request, plus an Authorization header
 * when a token was supplied, then passes the request on down the chain.
 */
package com.talveno.android.data.repositories.impl

import android.os.Build
import android.provider.Settings
import com.talveno.android.TalveNoApplication
import java.util.TimeZone
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Add HTTP request header.
 */
internal class HeadersInterceptor(private val bearerToken: String?) : Interceptor {

    /**
     * OkHttp requests are immutable, so the headers are added to a copy built with newBuilder().
     * The original request is left unchanged.
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // Reading ANDROID_ID needs TalveNoApplication.instance to be available before the first
        // request goes through this interceptor.
        val requestBuilder =
            request.newBuilder().addHeader("app-version", "3.11.0")
                .addHeader("X-ANDROID-VERSION", Build.VERSION.RELEASE)
                .addHeader("time-zone", TimeZone.getDefault().id)
                .addHeader(
                    "x-device-identifier",
                    Settings.Secure.getString(
                        TalveNoApplication.instance.contentResolver,
                        Settings.Secure.ANDROID_ID
                    )
                )
                .addHeader(
                    "perx-api-version",
                    "v1"
                )
        // A null token sends no Authorization header. The token is sent exactly as given, with no
        // scheme prefix added.
        bearerToken?.let { requestBuilder.addHeader("Authorization", it) }
        return chain.proceed(requestBuilder.build())
    }
}
