// Stand-in for SurveyKit's ScaleQuestionResult (com.quickbirdstudios.surveykit.result.question_results,
// not served): the answer given to a scale question.
package com.quickbirdstudios.surveykit.result.question_results

import com.quickbirdstudios.surveykit.StepIdentifier
import com.quickbirdstudios.surveykit.result.QuestionResult
import kotlinx.parcelize.Parcelize

@Parcelize
data class ScaleQuestionResult(override val id: StepIdentifier, val answer: Float?) : QuestionResult
