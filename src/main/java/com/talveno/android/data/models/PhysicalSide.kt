/*
 * Names a body side, read by Gson from lowercase JSON values.
 */
package com.talveno.android.data.models

import com.google.gson.annotations.SerializedName
import com.talveno.android.utils.upperCaseFirstChar

enum class PhysicalSide {
    @SerializedName("left")
    LEFT,

    @SerializedName("right")
    RIGHT,

    @SerializedName("both")
    BOTH,

    @SerializedName("none")
    NONE;

    /**
     * Built from the constant name via upperCaseFirstChar, and recomputed on every read.
     */
    val stringFormat: String
        get() {
        return name.upperCaseFirstChar()
    }
}
