package com.syvavia.ekosdk.internal.api.socket.call

import com.elvivik.socialcloud.sdk.socket.model.SocketResponse

/**
 * Reads a successful response's data (and may persist it).
 */
internal interface ResponseConverter<T> {
    fun convert(response: SocketResponse): T
}
