// Stand-in for SurveyKit's TextQuestionResult (com.quickbirdstudios.surveykit.result.question_results,
// not served): the answer given to a text question.
package com.quickbirdstudios.surveykit.result.question_results

import com.quickbirdstudios.surveykit.StepIdentifier
import com.quickbirdstudios.surveykit.result.QuestionResult
import kotlinx.parcelize.Parcelize

@Parcelize
data class TextQuestionResult(override val id: StepIdentifier, val answer: String?) : QuestionResult
