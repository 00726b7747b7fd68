/*
 * Store item kinds; Gson reads and writes PREMIUM as "premium".
 */
package com.talveno.android.data.models

import com.google.gson.annotations.SerializedName

enum class StoreItemType {
    @SerializedName("premium")
    PREMIUM,
}
