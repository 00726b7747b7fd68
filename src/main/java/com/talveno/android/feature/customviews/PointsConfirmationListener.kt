/*
 * Two callbacks: one for a positive button click and one for dialog dismissal.
 */
package com.talveno.android.feature.customviews

interface PointsConfirmationListener {
    fun onPositiveClick()

    fun onDialogDismissed()
}
