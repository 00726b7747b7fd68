package com.elvivik.socialcloud.sdk.socket.model

/**
 * A request sent to the server's rpc endpoint; the request's own fields are its parameters.
 */
interface SocketRequest {
    fun method(): String
}
