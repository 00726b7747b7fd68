/*
 * Exposes a single call that joins a meeting and reads back the JoinMeetingInfo the server
 * returns.
 */
package com.talveno.android.data.services

import com.talveno.android.data.models.ApiRequest
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.JoinMeetingInfo
import com.talveno.android.data.models.JoinMeetingRequest
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.PUT
import retrofit2.http.Path

interface MeetingService {
    /**
     * The meetingId path segment selects the meeting, and the wrapped body carries the join
     * details.
     */
    @PUT("/api/meetings/{meetingId}")
    suspend fun joinMeeting(
        @Path("meetingId") meetingId: String,
        @Body request: ApiRequest<JoinMeetingRequest>,
    ): Response<ApiResponse<JoinMeetingInfo>>
}
