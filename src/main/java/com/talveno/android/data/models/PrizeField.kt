/*
 * Lists prize fields, which Gson maps from lowercase names such as "claim".
 */
package com.talveno.android.data.models

import com.google.gson.annotations.SerializedName

enum class PrizeField {
    @SerializedName("claim")
    CLAIM,

    @SerializedName("address")
    ADDRESS,

    @SerializedName("option")
    OPTION
}
