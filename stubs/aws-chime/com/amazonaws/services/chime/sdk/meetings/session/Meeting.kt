// Stand-in for the Amazon Chime SDK for Android (not served; its media needs native code and a meeting service):
// the meeting and attendee records the meeting service returns (read by Gson with their JSON names).
package com.amazonaws.services.chime.sdk.meetings.session

data class MediaPlacement(
    val AudioHostUrl: String?,
    val AudioFallbackUrl: String?,
    val SignalingUrl: String?,
    val TurnControlUrl: String?
)

data class Meeting(
    val ExternalMeetingId: String?,
    val MediaPlacement: MediaPlacement?,
    val MediaRegion: String?,
    val MeetingId: String
)

data class Attendee(
    val AttendeeId: String,
    val ExternalUserId: String?,
    val JoinToken: String?
)

data class CreateMeetingResponse(val meeting: Meeting)

data class CreateAttendeeResponse(val attendee: Attendee)
