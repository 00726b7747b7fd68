/*
 * Submits one survey response, wrapped in ApiRequest, and returns the AnswerSetModel the server
 * creates from it.
 */
package com.talveno.android.data.services

import com.talveno.android.data.models.AnswerSetModel
import com.talveno.android.data.models.ApiRequest
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.SurveyResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface SurveyService {
    @POST("/api/answer-sets")
    suspend fun sendSurveyResponse(
        @Body request: ApiRequest<SurveyResponse>
    ): Response<ApiResponse<AnswerSetModel>>
}
