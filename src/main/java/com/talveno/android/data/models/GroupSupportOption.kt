/*
 * Holds one support option with its text and the fields its request submission uses.
 */
package com.talveno.android.data.models

import androidx.annotation.Keep

@Keep
data class GroupSupportOption(
    val supportOptionId: String,
    val name: String,
    val description: String,
    val slug: String,
    val requestSubmissionProfile: List<SupportOptionField>
)
