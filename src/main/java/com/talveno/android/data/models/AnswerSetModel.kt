/*
 * Links an answer set to a user and a survey, either of which may be absent.
 */
package com.talveno.android.data.models

data class AnswerSetModel(
    val answerSetId: String,
    val userId: String?,
    val surveyId: String?,
)
