/*
 * Groups color resource ids plus an optional icon, given as a resource id or URL; only the
 * positive color is required.
 */
package com.talveno.android.feature.customviews

data class OptionSelectionStyle(
    val positiveColorResId: Int,
    val negativeColorResId: Int? = null,
    val cancelColorResId: Int? = null,
    val lastOptionColorResId: Int? = null,
    val resIconId: Int? = null,
    val urlIcon: String? = null,
)
