/*
 * One survey question with optional numeric bounds, answer options and a mutable type.
 */
package com.talveno.android.data.models

data class SurveyQuestion(
    val questionId: String,
    val legacyQuestionId: String?,
    val surveyStepId: String?,
    val text: String?,
    val minValue: Int?,
    val maxValue: Int?,
    var type: SurveyQuestionType,
    val options: List<String>?
)
