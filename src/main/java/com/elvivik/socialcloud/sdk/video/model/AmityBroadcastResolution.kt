package com.elvivik.socialcloud.sdk.video.model

/**
 * A broadcast's resolution and the video bitrate (bits per second) it is encoded with.
 */
enum class AmityBroadcastResolution(val readableName: String, val width: Int, val height: Int, val bitrate: Int) {
    SD_480P("480p", 480, 854, 1_216_000),
    HD_720P("720p", 720, 1280, 2_496_000),
    FHD_1080P("1080p", 1080, 1920, 4_992_000)
}
