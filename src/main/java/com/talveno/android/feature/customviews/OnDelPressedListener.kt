/*
 * Callback with no arguments for when delete is pressed.
 */
package com.talveno.android.feature.customviews

interface OnDelPressedListener {

    fun onDelPressed()
}
