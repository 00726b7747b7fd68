/*
 * Survey question kinds; Gson reads and writes each as its lowercase SerializedName string.
 */
package com.talveno.android.data.models

import com.google.gson.annotations.SerializedName

enum class SurveyQuestionType {
    @SerializedName("boolean")
    BOOLEAN,
    @SerializedName("scale")
    SCALE,
    @SerializedName("text")
    TEXT,
    @SerializedName("options")
    OPTIONS,
    @SerializedName("numeric")
    NUMERIC
}
