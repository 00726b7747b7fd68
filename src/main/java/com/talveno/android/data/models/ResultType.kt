/*
 * Kinds of result, read and written by Gson as the lower-case annotated names.
 */
package com.talveno.android.data.models

import com.google.gson.annotations.SerializedName

enum class ResultType {
    @SerializedName("basic")
    BASIC,
    @SerializedName("daily")
    DAILY,
    @SerializedName("bonus")
    BONUS,
    @SerializedName("weekly")
    WEEKLY
}
