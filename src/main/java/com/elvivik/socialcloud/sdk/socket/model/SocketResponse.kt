package com.elvivik.socialcloud.sdk.socket.model

import com.elvivik.socialcloud.sdk.socket.util.EkoGson
import com.google.gson.JsonElement

/**
 * The server's answer to a [SocketRequest]: status "success" with data, or an error code and
 * message.
 */
class SocketResponse(
    val status: String?,
    val code: Int,
    val message: String?,
    private val data: JsonElement?
) {
    val isSuccess: Boolean
        get() = status == "success"

    fun <T> getData(type: Class<T>): T = EkoGson.get().fromJson(data, type)
}
