// Stand-in for the Amazon Chime SDK for Android (not served; its media needs native code and a meeting service):
// video tiles (one per camera stream) and the callbacks about them.
package com.amazonaws.services.chime.sdk.meetings.audiovideo.video

data class VideoTileState(
    val tileId: Int,
    val attendeeId: String?,
    val isLocalTile: Boolean
)

interface VideoTileObserver {
    fun onVideoTileAdded(tileState: VideoTileState)
    fun onVideoTileRemoved(tileState: VideoTileState)
    fun onVideoTilePaused(tileState: VideoTileState)
    fun onVideoTileResumed(tileState: VideoTileState)
}

/** Where a tile's frames are drawn. */
interface VideoRenderView
