/*
 * Remote attendee events that the meeting view model posts to the screen.
 */
package com.talveno.android.feature.health.hub.meeting

enum class RemoteUserAction {
    CONNECTING,
    CONNECTED,
    TURNED_OFF_CAMERA,
    TURNED_ON_CAMERA,
    MUTED_VOLUME,
    UNMUTED_VOLUME,
    DISCONNECTED,
}
