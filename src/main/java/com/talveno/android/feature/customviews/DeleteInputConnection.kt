/*
 * Wraps an input connection so that a delete key press is reported to a listener and then
 * forwarded unchanged. Only the key-down event triggers the callback, so each press notifies the
 * listener once.
 */
package com.talveno.android.feature.customviews

import android.view.KeyEvent
import android.view.inputmethod.InputConnection
import android.view.inputmethod.InputConnectionWrapper

import timber.log.Timber

internal class DeleteInputConnection(
    target: InputConnection?,
    mutable: Boolean,
    val onDelPressedListener: OnDelPressedListener?,
) : InputConnectionWrapper(target, mutable) {

    override fun sendKeyEvent(event: KeyEvent?): Boolean {
        if (event?.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_DEL) {
            Timber.d("DELETE PRESSED")
            onDelPressedListener?.onDelPressed()
        }
        return super.sendKeyEvent(event)
    }
}
