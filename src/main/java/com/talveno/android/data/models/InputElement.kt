/*
 * Holds an input element's data type and type as raw strings.
 */
package com.talveno.android.data.models

import androidx.annotation.Keep

@Keep
data class InputElement(
    val dataType: String,
    val type: String
)
