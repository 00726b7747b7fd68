/*
 * Receives which of the four dialog buttons was tapped, before dismissal.
 */
package com.talveno.android.feature.customviews

interface OptionSelectionListener {
    fun onPositiveClick()
    fun onNegativeClick()
    fun onCancelClick()
    fun onlastOptionClick()
}
