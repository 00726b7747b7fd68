// Stand-in for the Amazon Chime SDK for Android (not served; its media needs native code and a meeting service):
// attendee events and the updates the realtime observers get.
package com.amazonaws.services.chime.sdk.meetings.audiovideo

data class AttendeeInfo(val attendeeId: String, val externalUserId: String?)

data class SignalUpdate(val attendeeInfo: AttendeeInfo, val signalStrength: Int)

data class VolumeUpdate(val attendeeInfo: AttendeeInfo, val volumeLevel: Int)
