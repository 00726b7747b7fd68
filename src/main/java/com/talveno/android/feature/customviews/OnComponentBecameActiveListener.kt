/*
 * Callback with no arguments for when a component becomes active.
 */
package com.talveno.android.feature.customviews

interface OnComponentBecameActiveListener {

    fun onComponentBecameActive()
}
