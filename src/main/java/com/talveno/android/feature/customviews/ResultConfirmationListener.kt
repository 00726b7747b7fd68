/*
 * Callbacks for a result dialog's positive and negative choices.
 */
package com.talveno.android.feature.customviews

interface ResultConfirmationListener {
    fun onPositiveClick()
    fun onNegativeClick()
}
