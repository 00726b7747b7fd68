/*
 * Immutable next-level progress state; every value except isLoading defaults to null.
 */
package com.talveno.android.viewmodels

import androidx.compose.ui.text.AnnotatedString

data class NextLevelState(
    val isLoading: Boolean,
    val userPoints: Int? = null,
    val nextLevelPoints: Int? = null,
    val nextLevelMessage: AnnotatedString? = null
)
