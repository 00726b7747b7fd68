/*
 * Creates OkHttp client builders that all share one connection pool and one dispatcher, speak only
 * HTTP/1.1, and run logging and then authentication as network interceptors. newBuilder asks
 * certificatePinner on every call, so pinning follows whatever base URL EkoEndpoint reports at
 * that moment. Only the listed endpoints get a pinner; any other base URL gets OkHttp's default
 * certificate checks.
 */
package com.elvivik.socialcloud.sdk

import com.syvavia.ekosdk.internal.api.EkoEndpoint
import com.syvavia.ekosdk.internal.api.http.AmityAuthenticationInterceptor
import com.syvavia.ekosdk.internal.api.http.AmityLoggingInterceptor

import java.net.URI

import okhttp3.CertificatePinner
import okhttp3.ConnectionPool
import okhttp3.Dispatcher
import okhttp3.OkHttpClient
import okhttp3.Protocol

class AmityOkHttp {

    companion object {
        /**
         * Shared by every builder from newBuilder, so all clients reuse the same sockets and the
         * same request-concurrency limits.
         */
        private val OK_CONNECTION_POOL = ConnectionPool()
        private val OK_DISPATCHER = Dispatcher()

        internal fun newBuilder(): OkHttpClient.Builder {
            val builder = OkHttpClient.Builder()
                .connectionPool(OK_CONNECTION_POOL)
                .dispatcher(OK_DISPATCHER)
                .protocols(listOf(Protocol.HTTP_1_1))
                .addNetworkInterceptor(AmityLoggingInterceptor())
                .addNetworkInterceptor(AmityAuthenticationInterceptor())

            // With a null pinner the builder keeps OkHttp's default, unpinned trust.
            certificatePinner()?.let { builder.certificatePinner(it) }

            return builder
        }

        internal fun certificatePinner(): CertificatePinner? {
            // Matching is exact string equality, so a base URL that differs from a listed one even
            // by a trailing slash gets no pinning.
            val baseUrl = EkoEndpoint.getHttpUrl()
            // Only the built-in endpoints are pinned
            return when (baseUrl) {
                AmityEndpoint.SG.httpEndpoint,
                AmityEndpoint.EU.httpEndpoint,
                AmityEndpoint.US.httpEndpoint,
                "https://pinned-host.example" -> {
                    // Only the host is pinned; scheme, port and path of the URL are dropped.
                    val host = URI(baseUrl).host
                    // OkHttp accepts a connection when any certificate in the chain matches any
                    // one of these pins.
                    CertificatePinner.Builder()
                        .add(host, "sha256/++MBgDH5WGvL9Bcn5Be30cRcL0f5O+NyoXuWtQdX1aI=")
                        .add(host, "sha256/f0KW/FtqTjs108NpYj42SrGvOB2PpxIVM8nWxjPqJGE=")
                        .add(host, "sha256/XqvDJlas/GRcYbcWE8S/IceH9cq77kg0jVhZeAPXq8k=")
                        .add(host, "sha256/9+ze1cZgR9KO1kZrVDxA4HQ6voHRCSVNz4RdTCx4U8U=")
                        .add(host, "sha256/KwccWaCgrnaw6tsrrSO61FgLacNgG2MMLq8GE6+oP5I=")
                        .build()
                }
                else -> {
                    null
                }
            }
        }
    }
}
