/*
 * Hearts view state: a loading flag plus a count that defaults to null.
 */
package com.talveno.android.viewmodels

data class HeartsState(
    val isLoading: Boolean,
    val heartsCount: Int? = null
)
