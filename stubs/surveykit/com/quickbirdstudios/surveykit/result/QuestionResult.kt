// Stand-in for SurveyKit's QuestionResult (com.quickbirdstudios.surveykit.result, not served): the
// answer given to one question step.
package com.quickbirdstudios.surveykit.result

import android.os.Parcelable
import com.quickbirdstudios.surveykit.StepIdentifier

interface QuestionResult : Parcelable {
    val id: StepIdentifier
}
