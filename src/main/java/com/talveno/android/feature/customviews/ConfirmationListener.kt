/*
 * Callback pair ConfirmationDialogFragment calls before dismissing, one per button.
 */
package com.talveno.android.feature.customviews

interface ConfirmationListener {
    fun onPositiveClick()
    fun onNegativeClick()
}
