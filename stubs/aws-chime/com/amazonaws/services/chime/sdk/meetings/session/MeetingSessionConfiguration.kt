// Stand-in for the Amazon Chime SDK for Android (not served; its media needs native code and a meeting service):
// which meeting to join and as whom.
package com.amazonaws.services.chime.sdk.meetings.session

class MeetingSessionConfiguration(
    createMeetingResponse: CreateMeetingResponse,
    createAttendeeResponse: CreateAttendeeResponse
) {
    val meetingId: String = createMeetingResponse.meeting.MeetingId
    val attendeeId: String = createAttendeeResponse.attendee.AttendeeId
    val externalUserId: String? = createAttendeeResponse.attendee.ExternalUserId
    val joinToken: String? = createAttendeeResponse.attendee.JoinToken
    val signalingUrl: String? = createMeetingResponse.meeting.MediaPlacement?.SignalingUrl
}
