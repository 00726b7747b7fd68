/*
 * Callback with no arguments that asks for an image to be selected.
 */
package com.talveno.android.feature.customviews

interface OnSelectImageListener {

    fun onSelectImage()
}
