// Stand-in for SurveyKit's FinishReason (com.quickbirdstudios.surveykit, not served): why a survey
// ended.
package com.quickbirdstudios.surveykit

enum class FinishReason { Saved, Discarded, Completed, Failed }
