/*
 * One answer keyed by questionId, with every value slot nullable.
 */
package com.talveno.android.data.models

data class SurveyQuestionResponse(
    val questionId: String,
    val numeric: Int?,
    val value: Int?,
    val text: String?,
    val boolean: Boolean?
)
