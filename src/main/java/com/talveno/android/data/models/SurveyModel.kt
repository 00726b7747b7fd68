/*
 * Survey definition with an id, optional names and an optional list of steps.
 */
package com.talveno.android.data.models

data class SurveyModel(
    val surveyId: String,
    val displayName: String?,
    val name: String?,
    val surveySteps: List<SurveyStep>?
)
