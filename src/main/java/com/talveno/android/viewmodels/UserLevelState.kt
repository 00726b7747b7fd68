/*
 * Immutable level state; logo URL, level and points default to null.
 */
package com.talveno.android.viewmodels

data class UserLevelState(
    val isLoading: Boolean,
    val logoUrl: String? = null,
    val level: Int? = null,
    val points: Int? = null
)
