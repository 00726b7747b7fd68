// Stand-in for SurveyKit's BooleanQuestionResult (com.quickbirdstudios.surveykit.result.question_results,
// not served): the answer given to a yes/no question.
package com.quickbirdstudios.surveykit.result.question_results

import com.quickbirdstudios.surveykit.StepIdentifier
import com.quickbirdstudios.surveykit.AnswerFormat
import com.quickbirdstudios.surveykit.result.QuestionResult
import kotlinx.parcelize.Parcelize

@Parcelize
data class BooleanQuestionResult(override val id: StepIdentifier, val answer: AnswerFormat.BooleanAnswerFormat.Result?) : QuestionResult
