/*
 * Pairs an access link type's code with its display text.
 */
package com.talveno.android.data.models

data class AccessLinkType(
    val display: String,
    val code: String
)
