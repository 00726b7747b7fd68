/*
 * Asks the meeting service to join a meeting and turns its HTTP response into an ApiResponse of
 * JoinMeetingInfo. joinMeeting switches to the injected dispatcher and hands the work to
 * joinMeetingInWebService. That method sends the meeting id both as a separate argument and inside
 * the wrapped JoinMeetingRequest. Success marks the body SUCCESS, and status 500 becomes a FAIL
 * response with a localized message.
 */
package com.talveno.android.data.repositories

import com.talveno.android.TalveNoApplication
import com.talveno.android.R
import com.talveno.android.data.models.ApiRequest
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.JoinMeetingInfo
import com.talveno.android.data.models.JoinMeetingRequest
import com.talveno.android.data.models.ResponseStatus
import com.talveno.android.data.services.MeetingService
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Singleton
class MeetingRepository @Inject constructor(
    private val meetingService: MeetingService,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
) : BaseRepository() {

    suspend fun joinMeeting(
        meetingId: String
    ): ApiResponse<JoinMeetingInfo> {
        return withContext(dispatcher) {
            joinMeetingInWebService(meetingId)
        }
    }

    private suspend fun joinMeetingInWebService(
        meetingId: String
    ): ApiResponse<JoinMeetingInfo> {
        return try {
            val requestParams = ApiRequest(
                JoinMeetingRequest(
                    meetingId
                )
            )
            val response = meetingService.joinMeeting(
                meetingId,
                requestParams
            )
            if (response.isSuccessful) {
                response.body().apply {
                    this?.responseStatus = ResponseStatus.SUCCESS
                }

                response.body()!!
            } else if (response.code() == 500) {
                // The server answers 500 once the meeting has ended
                ApiResponse(
                    null,
                    TalveNoApplication.instance.getString(R.string.meeting_already_ended),
                    ResponseStatus.FAIL
                )
            } else {
                // Any failure status other than 500 goes to checkErrors, whose type arguments are
                // inferred from the function's return type.
                checkErrors(response, "JoinMeetingRequest")
            }
        } catch (e: Exception) {
            // Exceptions thrown by the call, such as network failures, are turned into the
            // returned ApiResponse by handleRequestException.
            handleRequestException(e, "Request: Join Meeting")
        }
    }
}
