package com.elvivik.socialcloud.sdk.video.model

/**
 * The stream being broadcast and the RTMP url it is sent to.
 */
data class AmityBroadcasterData(val streamId: String, val broadcastingUrl: String)
