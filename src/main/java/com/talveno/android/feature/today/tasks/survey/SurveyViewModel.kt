/*
 * Wraps the survey upload for the survey card: each call to sendSurveyResponses returns a new
 * LiveData that runs the repository's sendSurvey when it is observed and emits its single
 * ApiResponse.
 */
package com.talveno.android.feature.today.tasks.survey

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import com.talveno.android.data.models.AnswerSetModel
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.SurveyResponse
import com.talveno.android.data.repositories.SurveyRepository
import javax.inject.Inject

class SurveyViewModel @Inject constructor(
    private val surveyRepository: SurveyRepository
) : ViewModel() {

    fun sendSurveyResponses(
        surveyResponse: SurveyResponse
    ): LiveData<ApiResponse<AnswerSetModel>> =
        liveData {
            emit(surveyRepository.sendSurvey(surveyResponse))
        }
}
