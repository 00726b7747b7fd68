// Stand-in for SurveyKit's StepIdentifier (com.quickbirdstudios.surveykit, not served): the id of a
// step, carried into the results of its answers.
package com.quickbirdstudios.surveykit

import android.os.Parcelable
import java.util.UUID
import kotlinx.parcelize.Parcelize

@Parcelize
data class StepIdentifier(val id: String = UUID.randomUUID().toString()) : Parcelable
