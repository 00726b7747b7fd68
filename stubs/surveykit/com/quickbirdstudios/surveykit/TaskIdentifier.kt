// Stand-in for SurveyKit's TaskIdentifier (com.quickbirdstudios.surveykit, not served): the id of a
// survey task, carried into its result.
package com.quickbirdstudios.surveykit

import android.os.Parcelable
import java.util.UUID
import kotlinx.parcelize.Parcelize

@Parcelize
data class TaskIdentifier(val id: String = UUID.randomUUID().toString()) : Parcelable
