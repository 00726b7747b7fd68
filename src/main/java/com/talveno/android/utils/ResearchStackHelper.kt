/*
 * Converts between the app's survey models and SurveyKit. createSurvey turns each question of each
 * survey step into one QuestionStep whose identifier is the question id. Both response functions
 * read that id back from the results. surveyResponse packs the answers into a SurveyResponse,
 * while measurementSurveyResponse maps them onto clinical measurement ids as numbers. With null
 * results, both produce an empty list of answers.
 */
package com.talveno.android.utils

import com.talveno.android.data.models.ClinicalMeasurementModel
import com.talveno.android.data.models.SurveyModel
import com.talveno.android.data.models.SurveyQuestion
import com.talveno.android.data.models.SurveyQuestionResponse
import com.talveno.android.data.models.SurveyQuestionType
import com.talveno.android.data.models.SurveyResponse
import com.quickbirdstudios.surveykit.AnswerFormat
import com.quickbirdstudios.surveykit.StepIdentifier
import com.quickbirdstudios.surveykit.TextChoice
import com.quickbirdstudios.surveykit.result.StepResult
import com.quickbirdstudios.surveykit.result.question_results.BooleanQuestionResult
import com.quickbirdstudios.surveykit.result.question_results.IntegerQuestionResult
import com.quickbirdstudios.surveykit.result.question_results.ScaleQuestionResult
import com.quickbirdstudios.surveykit.result.question_results.SingleChoiceQuestionResult
import com.quickbirdstudios.surveykit.result.question_results.TextQuestionResult
import com.quickbirdstudios.surveykit.steps.QuestionStep
import com.quickbirdstudios.surveykit.steps.Step

class ResearchStackHelper {
    companion object {
        /**
         * Returns null only when the survey has no steps. Steps whose questions are null add
         * nothing, so the list can still be empty. A step's name becomes the title of each of its
         * questions, and missing names or texts become empty strings.
         */
        fun createSurvey(survey: SurveyModel): List<Step>? {
            if (survey.surveySteps.isNullOrEmpty()) {
                return null
            }
            val questions = ArrayList<Step>()
            survey.surveySteps?.forEach { step ->
                step.questions?.forEach { question ->
                    val stepIdentifier = step.name ?: ""
                    val text = question.text ?: ""
                    val stepIdentifierId = StepIdentifier(question.questionId)
                    questions.add(
                            QuestionStep(stepIdentifier, text, answerFormat = getFormatForQuestion(question), stepIdentifier = stepIdentifierId)
                    )
                }
            }
            return questions
        }

        /**
         * The when has no else branch, so it must cover every SurveyQuestionType for this to
         * compile.
         */
        private fun getFormatForQuestion(question: SurveyQuestion): AnswerFormat {
            var format: AnswerFormat =
                when (question.type) {
                    SurveyQuestionType.BOOLEAN -> {
                        AnswerFormat.BooleanAnswerFormat("Yes", "No")
                    }
                    SurveyQuestionType.TEXT -> {
                        AnswerFormat.TextAnswerFormat(10)
                    }
                    SurveyQuestionType.SCALE -> {
                        // Missing bounds default to a 1–10 scale in steps of 1, so a question with
                        // only maxValue 5 gets 1–5.
                        val maxValue = question.maxValue ?: 10
                        val minValue = question.minValue ?: 1
                        AnswerFormat.ScaleAnswerFormat(maxValue =  maxValue, minValue = minValue, step = 1.0f, maxDescription = "", minDescription = "")
                    }
                    SurveyQuestionType.OPTIONS -> {
                        // Each option string is both label and value, and null options give a
                        // question with no choices.
                        AnswerFormat.SingleChoiceAnswerFormat(question.options?.map { it -> TextChoice(it, it) } ?: emptyList())
                    }
                    SurveyQuestionType.NUMERIC -> {
                        AnswerFormat.IntegerAnswerFormat()
                    }
                }
            return format
        }

        /**
         * Needs a survey with a non-null surveyId, since the !! throws otherwise; userId may be
         * null.
         */
        fun surveyResponse(survey: SurveyModel?, userId: String?, results: List<StepResult>?): SurveyResponse {
            val questionResponse = mutableListOf<SurveyQuestionResponse>()
            results?.forEach { stepResult ->
                stepResult.results.forEach { result ->
                    val questionResp: SurveyQuestionResponse? = when (result) {
                        is BooleanQuestionResult -> SurveyQuestionResponse(result.id.id, null, null, null, result.answer == AnswerFormat.BooleanAnswerFormat.Result.PositiveAnswer)
                        is TextQuestionResult -> SurveyQuestionResponse(result.id.id, null, null, result.answer, null)
                        is ScaleQuestionResult -> SurveyQuestionResponse(result.id.id, null, result.answer?.toInt(), null, null)
                        is SingleChoiceQuestionResult -> SurveyQuestionResponse(result.id.id, null, null, result.answer?.text, null)
                        is IntegerQuestionResult -> SurveyQuestionResponse(result.id.id, null, result.answer, null, null)
                        else -> null
                    }
                    if (questionResp != null)
                        questionResponse.add(questionResp)
                }
            }

            return SurveyResponse(survey?.surveyId!!, userId, questionResponse)
        }

        /**
         * Yields one (clinicalMeasurementId, value) pair per result matched to the measurement or
         * one of its children. A missing id becomes an empty string.
         */
        fun measurementSurveyResponse(clinicalMesurement: ClinicalMeasurementModel, results: List<StepResult>?): List<Pair<String, Float>> {
            val questionResponse = mutableListOf<Pair<String, Float>>()
            results?.forEach { stepResult ->
                stepResult.results.forEach { result ->
                    val childClinicalMeasurement = clinicalMesurement.childClinicalMeasurements?.firstOrNull { it.questionId == result.id.id } ?: let {
                        if (clinicalMesurement.questionId == result.id.id) {
                            clinicalMesurement
                        } else {
                            null
                        }
                    }
                    if(childClinicalMeasurement != null) {
                        // Scale answers pass through, with 0 for no answer. Any other result is
                        // cast to a single-choice result, which throws for other kinds. The chosen
                        // label's position in the options is then offset by minValue (0 if
                        // absent): options None, Mild, Severe with minValue 1 and answer Mild give
                        // 2.0.
                        val questionResp: Pair<String, Float>? = when (result) {
                            is ScaleQuestionResult -> Pair(childClinicalMeasurement.clinicalMeasurementId ?: "", result.answer ?: 0.0f)
                            else -> {
                                val min = childClinicalMeasurement.question?.minValue ?: 0
                                val optionIndex = childClinicalMeasurement.question?.options?.let { options ->
                                    options.indexOf((result as SingleChoiceQuestionResult).answer?.text)
                                } ?: -1
                                // A label not among the options, or no options at all, gives -1,
                                // and the answer is dropped.
                                if (optionIndex != -1) {
                                    Pair(childClinicalMeasurement.clinicalMeasurementId ?: "", (min + optionIndex).toFloat())
                                } else {
                                    null
                                }
                            }
                        }
                        if (questionResp != null)
                            questionResponse.add(questionResp)
                    }
                }
            }
            return questionResponse
        }
    }
}
