/*
 * Callback that reports a selected value as a string.
 */
package com.talveno.android.feature.customviews

interface OnValueSelectedListener {

    fun onValueSelected(value: String)
}
