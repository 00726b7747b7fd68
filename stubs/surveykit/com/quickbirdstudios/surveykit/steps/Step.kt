// Stand-in for SurveyKit's Step (com.quickbirdstudios.surveykit.steps, not served): one screen of a
// survey task.
package com.quickbirdstudios.surveykit.steps

import com.quickbirdstudios.surveykit.StepIdentifier

abstract class Step(val stepIdentifier: StepIdentifier)
