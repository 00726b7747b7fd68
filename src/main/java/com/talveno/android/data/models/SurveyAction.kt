/*
 * A survey link for a task action whose code defaults to TaskType.SURVEY.
 */
package com.talveno.android.data.models

data class SurveyAction(
    var surveyActionId: String? = null,
    var contextMessage: String? = null,
    var surveyId: String? = null,
    var survey: SurveyModel? = null,
    val code: TaskType = TaskType.SURVEY
)
