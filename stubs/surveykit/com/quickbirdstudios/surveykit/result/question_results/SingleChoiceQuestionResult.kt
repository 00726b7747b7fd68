// Stand-in for SurveyKit's SingleChoiceQuestionResult (com.quickbirdstudios.surveykit.result.question_results,
// not served): the answer given to a single choice question.
package com.quickbirdstudios.surveykit.result.question_results

import com.quickbirdstudios.surveykit.StepIdentifier
import com.quickbirdstudios.surveykit.TextChoice
import com.quickbirdstudios.surveykit.result.QuestionResult
import kotlinx.parcelize.Parcelize

@Parcelize
data class SingleChoiceQuestionResult(override val id: StepIdentifier, val answer: TextChoice?) : QuestionResult
