/*
 * Pairs a sex option's display text with its code.
 */
package com.talveno.android.data.models

data class SexModel(
        val display: String,
        val code: String
)
