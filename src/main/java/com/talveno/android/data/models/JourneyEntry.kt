/*
 * One journey step: titles, an optional long description, and four separate boolean state flags.
 */
package com.talveno.android.data.models

data class JourneyEntry(
    val entryId: String,
    val title: String,
    val shortDescription: String,
    val longDescription: String?,
    val isCompleted: Boolean,
    val isCurrentStep: Boolean,
    val isLastStep: Boolean,
    val isNextStepCompleted: Boolean
)
