/*
 * Gson reads the JSON strings "form" and "survey" into these two constants.
 */
package com.talveno.android.data.models

import com.google.gson.annotations.SerializedName

enum class MeasurementActionType {
    @SerializedName("form")
    FORM,
    @SerializedName("survey")
    SURVEY
}
