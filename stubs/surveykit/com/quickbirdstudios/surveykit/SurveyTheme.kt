// Stand-in for SurveyKit's SurveyTheme (com.quickbirdstudios.surveykit, not served): the colours a
// survey is shown in (controls, step titles, step texts).
package com.quickbirdstudios.surveykit

data class SurveyTheme(val themeColor: Int, val titleColor: Int, val descriptionColor: Int)
