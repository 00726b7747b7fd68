/*
 * Sends each Call as a JSON POST to the rpc path under the current http endpoint and converts the
 * reply with the call's converter. The work runs on the io scheduler only when the Single is
 * subscribed. The endpoint is looked up on every call, so a newly stored endpoint applies to the
 * next call. Network failures, unparsable bodies and unsuccessful statuses all reach the
 * subscriber as AmitySocketException.
 */
package com.syvavia.ekosdk.internal.api

import com.elvivik.socialcloud.sdk.AmityOkHttp
import com.elvivik.socialcloud.sdk.core.error.AmityError
import com.elvivik.socialcloud.sdk.socket.AmitySocketException
import com.elvivik.socialcloud.sdk.socket.model.SocketResponse
import com.elvivik.socialcloud.sdk.socket.util.EkoGson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.syvavia.ekosdk.internal.api.socket.call.Call
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.IOException

/**
 * Remote procedure calls: each request is posted as {method, params} to the server's rpc
 * endpoint and its answer converted by the call's converter.
 */
internal object EkoSocket {

    /**
     * A single OkHttp client, built on first use and shared by every call.
     */
    private val client: OkHttpClient by lazy { AmityOkHttp.newBuilder().build() }

    fun <T : Any> call(call: Call<T>): Single<T> {
        return Single.fromCallable {
            val body = JsonObject().apply {
                addProperty("method", call.request.method())
                add("params", EkoGson.get().toJsonTree(call.request))
            }
            // trimEnd drops trailing slashes, so joining with RPC_PATH, which begins with one,
            // never gives a double slash.
            val request = Request.Builder()
                .url(EkoEndpoint.getHttpUrl().trimEnd('/') + RPC_PATH)
                .post(body.toString().toRequestBody(JSON))
                .build()
            val response = try {
                // use closes the response once its body is read. Only IOException becomes a
                // connection error, so an AmitySocketException thrown by parse passes through
                // unchanged.
                client.newCall(request).execute().use { parse(it.body?.string()) }
            } catch (e: IOException) {
                throw AmitySocketException.create("network error", AmityError.CONNECTION_ERROR)
            }
            if (!response.isSuccess) {
                throw AmitySocketException.create(response.message ?: "rpc failed", response)
            }
            call.converter.convert(response)
        }.subscribeOn(Schedulers.io())
    }

    private fun parse(text: String?): SocketResponse {
        val json = try {
            // A null or empty body parses to a JSON null, so asJsonObject throws and the reply is
            // reported as malformed data, like any other non-object.
            JsonParser.parseString(text ?: "").asJsonObject
        } catch (e: Exception) {
            throw AmitySocketException.create("corrupted response", AmityError.MALFORMED_DATA)
        }
        // A field that is absent or not a primitive becomes null. A missing code falls back to
        // AmityError.UNKNOWN's code.
        return SocketResponse(
            json.get("status")?.takeIf { it.isJsonPrimitive }?.asString,
            json.get("code")?.takeIf { it.isJsonPrimitive }?.asInt ?: AmityError.UNKNOWN.code,
            json.get("message")?.takeIf { it.isJsonPrimitive }?.asString,
            json.get("data")
        )
    }

    private const val RPC_PATH = "/api/v3/rpc"
    private val JSON = "application/json; charset=utf-8".toMediaType()
}
