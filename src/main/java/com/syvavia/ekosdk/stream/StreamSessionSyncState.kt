package com.syvavia.ekosdk.stream

/**
 * Where a recorded stream session is in being sent to the server; key is the stored value.
 */
enum class StreamSessionSyncState(val key: String) {
    PENDING("pending"),
    SYNCING("syncing"),
    SYNCED("synced")
}
