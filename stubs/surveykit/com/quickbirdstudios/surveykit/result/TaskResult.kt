// Stand-in for SurveyKit's TaskResult (com.quickbirdstudios.surveykit.result, not served): the step
// results of a survey task, in step order, and when the task started and ended.
package com.quickbirdstudios.surveykit.result

import android.os.Parcelable
import com.quickbirdstudios.surveykit.TaskIdentifier
import java.util.Date
import kotlinx.parcelize.Parcelize

@Parcelize
data class TaskResult(
    val id: TaskIdentifier,
    val results: List<StepResult>,
    val startDate: Date,
    val endDate: Date
) : Parcelable
