/*
 * States a result can hold.
 */
package com.talveno.android.data.models

import com.google.gson.annotations.SerializedName

enum class ResultStatus {
    /**
     * Gson uses the annotated camel-case names, not the constant names, in JSON.
     */
    @SerializedName("notAvailable")
    NOT_AVAILABLE,
    @SerializedName("available")
    AVAILABLE,
    @SerializedName("completed")
    COMPLETED,
    @SerializedName("incomplete")
    INCOMPLETE
}
