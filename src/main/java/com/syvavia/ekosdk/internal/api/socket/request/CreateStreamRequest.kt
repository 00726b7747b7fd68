/*
 * Body of the socket call that creates a stream; title, description and resolution are required,
 * the thumbnail file id is optional.
 */
package com.syvavia.ekosdk.internal.api.socket.request

import com.elvivik.socialcloud.sdk.socket.model.SocketRequest

internal data class CreateStreamRequest(
    var title: String,
    var description: String,
    var resolution: String,
    var thumbnailFileId: String? = null
) : SocketRequest {
    override fun method(): String = "v3/stream.create"
}
