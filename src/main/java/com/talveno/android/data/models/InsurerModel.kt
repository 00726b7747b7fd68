/*
 * Holds an insurer; category name and selection are mutable, selection starts false.
 */
package com.talveno.android.data.models

import androidx.annotation.Keep

@Keep
data class InsurerModel(
    val insurerId: String,
    val name: String,
    var categoryName: String,
    var selected: Boolean = false
)
