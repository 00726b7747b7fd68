// Stand-in for the Amazon Chime SDK for Android (not served; its media needs native code and a meeting service):
// where the meeting session writes its log.
package com.amazonaws.services.chime.sdk.meetings.utils.logger

interface Logger {
    fun info(tag: String, msg: String)
    fun error(tag: String, msg: String)
}
