/*
 * Sends a completed SurveyResponse to the server and returns the resulting AnswerSetModel wrapped
 * in an ApiResponse. sendSurvey moves the work onto the injected dispatcher. sendSurveyToServer
 * then wraps the response in an ApiRequest, calls SurveyService, and passes the reply, or any
 * thrown Exception, to BaseRepository helpers.
 */
package com.talveno.android.data.repositories

import com.talveno.android.data.models.AnswerSetModel
import com.talveno.android.data.models.ApiRequest
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.SurveyResponse
import com.talveno.android.data.services.SurveyService
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Singleton
class SurveyRepository @Inject constructor(
    private val surveyService: SurveyService,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
) : BaseRepository() {
    /**
     * Send a [SurveyResponse] to the server
     */
    suspend fun sendSurvey(surveyResponse: SurveyResponse): ApiResponse<AnswerSetModel> =
        withContext(dispatcher) {
            sendSurveyToServer(surveyResponse)
        }

    /**
     * Send request to send a survey to the server
     */
    private suspend fun sendSurveyToServer(surveyResponse: SurveyResponse): ApiResponse<AnswerSetModel> {
        return try {
            // The survey goes unchanged inside the ApiRequest envelope.
            val request = ApiRequest(surveyResponse)
            val response = surveyService.sendSurveyResponse(request)
            processDefaultResponse(response, "SubmitSurveyRequest")
        } catch (e: Exception) {
            // Failures from the call or from processing are caught and handed on with this label.
            handleRequestException(e, "Request: Send Survey")
        }
    }
}
