package com.talveno.android.feature.health.hub.meeting

/**
 * Argument keys used by the meeting fragment.
 */
private const val ARG_MEETING_ID = "meetingId"

private const val ARG_MEETING_NAME = "argMeetingName"
private const val PERMISSION_REQUEST_CODE = 102
