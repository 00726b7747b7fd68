// Stand-in for the Amazon Chime SDK for Android (not served; its media needs native code and a meeting service):
// an audio route of the device.
package com.amazonaws.services.chime.sdk.meetings.device

enum class MediaDeviceType {
    AUDIO_BLUETOOTH,
    AUDIO_WIRED_HEADSET,
    AUDIO_BUILTIN_SPEAKER,
    AUDIO_HANDSET,
    OTHER
}

data class MediaDevice(val label: String, val type: MediaDeviceType)
