/*
 * Body of the v2 socket call that removes one named reaction from one referenced object; all three
 * fields are required.
 */
package com.syvavia.ekosdk.internal.api.socket.request

import com.elvivik.socialcloud.sdk.socket.model.SocketRequest

internal data class RemoveReactionRequest(
    var referenceType: String,
    var referenceId: String,
    var reactionName: String
) : SocketRequest {
    override fun method(): String = "v2/reaction.remove"
}
