/*
 * Stages of a meeting session that the meeting screen reacts to.
 */
package com.talveno.android.feature.health.hub.meeting

enum class MeetingState {
    CONNECTING,
    ONGOING,
    ENDED,
}
