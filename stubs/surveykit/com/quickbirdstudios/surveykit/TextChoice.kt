// Stand-in for SurveyKit's TextChoice (com.quickbirdstudios.surveykit, not served): one option of a
// single choice question, the text shown and the value it stands for.
package com.quickbirdstudios.surveykit

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class TextChoice(val text: String, val value: String = text) : Parcelable
