/*
 * Enumerates group kinds; Gson maps the lowercase JSON strings none, affiliate and spectator onto
 * these.
 */
package com.talveno.android.data.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
enum class GroupType {
    @SerializedName("none")
    NONE,

    @SerializedName("affiliate")
    AFFILIATE,

    @SerializedName("spectator")
    SPECTATOR
}
