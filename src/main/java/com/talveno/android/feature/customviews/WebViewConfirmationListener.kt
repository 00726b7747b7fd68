/*
 * Callback run when a WebViewDialogFragment's positive button is tapped.
 */
package com.talveno.android.feature.customviews

interface WebViewConfirmationListener {
    fun onPositiveClick()
}
