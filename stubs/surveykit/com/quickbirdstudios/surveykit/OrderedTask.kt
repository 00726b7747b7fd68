// Stand-in for SurveyKit's OrderedTask (com.quickbirdstudios.surveykit, not served): steps shown one
// after another in the given order.
package com.quickbirdstudios.surveykit

import com.quickbirdstudios.surveykit.steps.Step

class OrderedTask(val steps: List<Step>, val id: TaskIdentifier = TaskIdentifier())
