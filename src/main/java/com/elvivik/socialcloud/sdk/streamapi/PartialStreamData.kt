/*
 * Mutable holder for one stream's id, live flag, resolution text and optional broadcasting URL,
 * which StreamBroadcasterRepository.getVideoStreaming returns.
 */
package com.elvivik.socialcloud.sdk.streamapi

class PartialStreamData {
    var streamId: String
    var isLive: Boolean
    var resolution: String
    var broadcastingUrl: String? = null

    constructor(streamId: String, isLive: Boolean, resolution: String, broadcastingUrl: String? = null) {
        this.streamId = streamId
        this.isLive = isLive
        this.resolution = resolution
        this.broadcastingUrl = broadcastingUrl
    }
}
