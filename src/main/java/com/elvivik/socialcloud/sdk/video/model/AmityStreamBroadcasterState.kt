package com.elvivik.socialcloud.sdk.video.model

/**
 * The state of the connection to the streaming server.
 */
sealed class AmityStreamBroadcasterState {
    object IDLE : AmityStreamBroadcasterState()
    object CONNECTING : AmityStreamBroadcasterState()
    object CONNECTED : AmityStreamBroadcasterState()
    object DISCONNECTED : AmityStreamBroadcasterState()
    class ERROR(val error: Throwable) : AmityStreamBroadcasterState()
}
