/*
 * Callback that reports the index of the chosen option.
 */
package com.talveno.android.feature.customviews

interface OnOptionSelectedListener {

    fun onOptionSelected(optionIndex: Int)
}
