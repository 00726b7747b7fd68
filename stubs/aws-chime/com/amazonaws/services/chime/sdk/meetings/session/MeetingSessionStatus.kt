// Stand-in for the Amazon Chime SDK for Android (not served; its media needs native code and a meeting service):
// why a session started or stopped.
package com.amazonaws.services.chime.sdk.meetings.session

enum class MeetingSessionStatusCode { OK, Left }

data class MeetingSessionStatus(val statusCode: MeetingSessionStatusCode?)
