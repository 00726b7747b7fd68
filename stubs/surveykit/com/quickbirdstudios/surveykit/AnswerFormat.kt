// Stand-in for SurveyKit's AnswerFormat (com.quickbirdstudios.surveykit, not served): the kinds of
// answer a question step asks for.
package com.quickbirdstudios.surveykit

sealed class AnswerFormat {

    /** A yes/no question with the two answers' texts. */
    data class BooleanAnswerFormat(val positiveAnswerText: String, val negativeAnswerText: String) : AnswerFormat() {
        enum class Result { None, PositiveAnswer, NegativeAnswer }
    }

    /** Free text of at most maxLines lines. */
    data class TextAnswerFormat(val maxLines: Int) : AnswerFormat()

    /** A value from minValue to maxValue in steps of step, with the descriptions of both ends. */
    data class ScaleAnswerFormat(
        val maxValue: Int,
        val minValue: Int,
        val step: Float,
        val maxDescription: String,
        val minDescription: String
    ) : AnswerFormat()

    /** One of the given choices. */
    data class SingleChoiceAnswerFormat(val textChoices: List<TextChoice>) : AnswerFormat()

    /** A whole number. */
    class IntegerAnswerFormat : AnswerFormat()
}
