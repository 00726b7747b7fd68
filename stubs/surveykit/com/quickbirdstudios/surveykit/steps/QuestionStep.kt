// Stand-in for SurveyKit's QuestionStep (com.quickbirdstudios.surveykit.steps, not served): a step
// that shows a title and a text and asks for one answer in the given format.
package com.quickbirdstudios.surveykit.steps

import com.quickbirdstudios.surveykit.AnswerFormat
import com.quickbirdstudios.surveykit.StepIdentifier

class QuestionStep(
    val title: String,
    val text: String,
    val answerFormat: AnswerFormat,
    stepIdentifier: StepIdentifier = StepIdentifier()
) : Step(stepIdentifier)
