// Stand-in for SurveyKit's StepResult (com.quickbirdstudios.surveykit.result, not served): the
// answers given on one step and when the step was shown and left.
package com.quickbirdstudios.surveykit.result

import android.os.Parcelable
import com.quickbirdstudios.surveykit.StepIdentifier
import java.util.Date
import kotlinx.parcelize.Parcelize

@Parcelize
data class StepResult(
    val id: StepIdentifier,
    val results: List<QuestionResult>,
    val startDate: Date,
    val endDate: Date
) : Parcelable
