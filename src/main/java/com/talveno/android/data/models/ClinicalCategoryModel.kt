/*
 * Immutable value holder for a clinical category's four fields, each nullable, with data-class
 * equality and copy.
 */
package com.talveno.android.data.models

data class ClinicalCategoryModel(
    val clinicalCategoryId: String?,
    val name: String?,
    val iconUrl: String?,
    val autoExpand: Boolean?
)
