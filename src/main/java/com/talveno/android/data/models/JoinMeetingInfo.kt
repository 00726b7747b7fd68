/*
 * Wraps meeting join details, which Gson reads from a JSON key named JoinInfo.
 */
package com.talveno.android.data.models

import com.google.gson.annotations.SerializedName

data class JoinMeetingInfo(
    @SerializedName("JoinInfo") val joinInfo: MeetingInfo
)
