/*
 * Callback for a tapped icon row, given its adapter position.
 */
package com.talveno.android.feature.adapters

interface HorizontalImagePickerListener {
    fun onItemSelected(position: Int)
}
