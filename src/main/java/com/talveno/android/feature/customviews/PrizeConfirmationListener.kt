/*
 * Callbacks for a prize dialog's positive and negative buttons and for its dismissal.
 */
package com.talveno.android.feature.customviews

interface PrizeConfirmationListener {
    fun onPositiveClick()
    fun onNegativeClick()
    fun onDialogDismissed()
}
