/*
 * Groups insurers under a category id; the category name may be null.
 */
package com.talveno.android.data.models

import androidx.annotation.Keep

@Keep
data class InsurerCategory(
    val insurerCategoryId: String,
    val name: String?,
    val insurers: List<InsurerModel>
)
