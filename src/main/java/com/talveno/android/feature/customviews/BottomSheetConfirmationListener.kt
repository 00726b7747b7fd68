/*
 * Callback for the confirmation sheet's positive button, called before the sheet dismisses itself.
 */
package com.talveno.android.feature.customviews

interface BottomSheetConfirmationListener {
    fun onPositiveClick()
}
