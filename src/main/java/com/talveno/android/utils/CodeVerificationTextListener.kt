/*
 * Moves focus to the next code field as soon as the watched field holds one character. The before
 * and after callbacks only log the text.
 */
package com.talveno.android.utils

import android.text.Editable
import android.text.TextWatcher
import android.view.View

import timber.log.Timber

class CodeVerificationTextListener(val nextView: View? = null): TextWatcher {
    override fun beforeTextChanged(
        s: CharSequence?,
        start: Int,
        count: Int,
        after: Int
    ) {
        Timber.d("Before text changed: " + s)
    }

    override fun onTextChanged(
        s: CharSequence?,
        start: Int,
        before: Int,
        count: Int
    ) {
        // The length is checked after the change, so deleting a field to empty or pasting several
        // characters leaves focus where it is. With no nextView, focus does not move.
        if(s?.length == 1){
            nextView?.requestFocus()
        }
    }

    override fun afterTextChanged(s: Editable?) {
        Timber.d("After text changed: " + s)
    }

}
