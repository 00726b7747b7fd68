// Stand-in for SurveyKit's IntegerQuestionResult (com.quickbirdstudios.surveykit.result.question_results,
// not served): the answer given to a whole number question.
package com.quickbirdstudios.surveykit.result.question_results

import com.quickbirdstudios.surveykit.StepIdentifier
import com.quickbirdstudios.surveykit.result.QuestionResult
import kotlinx.parcelize.Parcelize

@Parcelize
data class IntegerQuestionResult(override val id: StepIdentifier, val answer: Int?) : QuestionResult
