/*
 * Task states, each mapped to a lowercase JSON name by Gson.
 */
package com.talveno.android.data.models

import com.google.gson.annotations.SerializedName

enum class TaskStatus {
    @SerializedName("unavailable") UNAVAILABLE,
    @SerializedName("available") AVAILABLE,
    @SerializedName("complete") COMPLETE,
    @SerializedName("incomplete") INCOMPLETE;

    val serializedName: String
        get() = try {
            // Reads the SerializedName value off this constant's field by reflection, and falls
            // back to the constant's own name if the annotation is missing or the lookup throws.
            this::class.java.getField(this.name).annotations.firstOrNull { it is SerializedName }?.let {
                (it as SerializedName).value
            } ?: super.toString()
        } catch (e: Exception) {
            super.toString()
        }
}
