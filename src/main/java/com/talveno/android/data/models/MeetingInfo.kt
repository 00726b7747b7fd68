/*
 * Pairs a Chime SDK Meeting with its Attendee, using SerializedName so that Gson reads the
 * capitalised "Meeting" and "Attendee" JSON keys.
 */
package com.talveno.android.data.models

import com.amazonaws.services.chime.sdk.meetings.session.Attendee
import com.amazonaws.services.chime.sdk.meetings.session.Meeting
import com.google.gson.annotations.SerializedName

data class MeetingInfo(
    @SerializedName("Meeting")
    val meeting: Meeting,

    @SerializedName("Attendee")
    val attendee: Attendee
)
