/*
 * Request naming a meeting to join; userId defaults to "me" when not given.
 */
package com.talveno.android.data.models

data class JoinMeetingRequest (
    val meetingId: String,
    val userId: String = "me"
)
