/*
 * Groups medical conditions under one category with an optional icon URL; autoExpand is nullable,
 * so null differs from false.
 */
package com.talveno.android.data.models

data class MedicalCondtionCategory(val medicalConditionCategoryId: String,
                                   val name: String,
                                   val iconUrl: String?,
                                   val medicalConditions: List<MedicalConditionModel>,
                                   val autoExpand: Boolean?)
