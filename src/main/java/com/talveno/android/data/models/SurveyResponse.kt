/*
 * Bundles a survey's answers with the optional responding user's id.
 */
package com.talveno.android.data.models

data class SurveyResponse(
    val surveyId: String,
    val userId: String?,
    val answers: List<SurveyQuestionResponse>?
)
