/*
 * Describes one survey step: a required id, plus a name and question list that may be null, so
 * callers must check both.
 */
package com.talveno.android.data.models

data class SurveyStep(

    val surveyStepId: String,
    val name: String?,
    val questions: List<SurveyQuestion>?

)
