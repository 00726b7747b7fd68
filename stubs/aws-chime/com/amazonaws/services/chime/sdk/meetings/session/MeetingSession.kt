// Stand-in for the Amazon Chime SDK for Android (not served; its media needs native code and a meeting service):
// a joined meeting: its configuration and its audio/video controls.
package com.amazonaws.services.chime.sdk.meetings.session

import android.content.Context
import com.amazonaws.services.chime.sdk.meetings.audiovideo.AudioVideoFacade
import com.amazonaws.services.chime.sdk.meetings.audiovideo.DefaultAudioVideoFacade
import com.amazonaws.services.chime.sdk.meetings.utils.logger.Logger

interface MeetingSession {
    val configuration: MeetingSessionConfiguration
    val logger: Logger
    val audioVideo: AudioVideoFacade
}

class DefaultMeetingSession(
    override val configuration: MeetingSessionConfiguration,
    override val logger: Logger,
    context: Context
) : MeetingSession {
    override val audioVideo: AudioVideoFacade = DefaultAudioVideoFacade(context.applicationContext, configuration, logger)
}
