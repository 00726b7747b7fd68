package com.syvavia.ekosdk.internal.api.socket.call

import com.elvivik.socialcloud.sdk.socket.model.SocketRequest

/**
 * A request paired with the converter of its answer.
 */
internal class Call<T> private constructor(
    val request: SocketRequest,
    val converter: ResponseConverter<T>
) {
    companion object {
        fun <T> create(request: SocketRequest, converter: ResponseConverter<T>): Call<T> = Call(request, converter)
    }
}
