/*
 * Lists report kinds, which Gson reads and writes by their lowercase @SerializedName values rather
 * than the constant names.
 */
package com.talveno.android.data.models

import com.google.gson.annotations.SerializedName

enum class ReportType {
    @SerializedName("full") FULL,
    @SerializedName("quick") QUICK,
    @SerializedName("lock_screen") LOCK_SCREEN,
    @SerializedName("past") PAST
}
