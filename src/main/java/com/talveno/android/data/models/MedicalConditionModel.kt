/*
 * Holds one medical condition with its category name and logo, plus a mutable selected flag that
 * starts false.
 */
package com.talveno.android.data.models

data class MedicalConditionModel(val medicalConditionId: String,
                                 val name: String,
                                 val synonyms: List<String>?,
                                 var categoryName: String,
                                 var categoryLogo: String?,
                                 var selected: Boolean = false)
