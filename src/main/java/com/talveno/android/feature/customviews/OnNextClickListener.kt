/*
 * Callback that reports the selected option string when next is clicked.
 */
package com.talveno.android.feature.customviews

interface OnNextClickListener {

    fun onNextClick(selectedOption: String)
}
