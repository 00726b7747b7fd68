/*
 * Edit text that reports delete key presses through its own DeleteInputConnection and can be
 * linked to previous and next fields. When delete is pressed in a blank field, focus moves back to
 * the previous field.
 */
package com.talveno.android.feature.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection

import androidx.appcompat.widget.AppCompatEditText

import com.talveno.android.R
import com.talveno.android.utils.CodeVerificationTextListener

import timber.log.Timber

class EditTextWithDeleteEvent : AppCompatEditText {

    private var deleteInputConnection: DeleteInputConnection? = null

    @JvmOverloads
    constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = R.attr.editTextStyle
    ) : super(context, attrs, defStyleAttr)

    var onDelPressedListener: OnDelPressedListener? = null

    /**
     * The listener is captured when the connection is created, so onDelPressedListener must be set
     * before the keyboard attaches. Later changes reach only connections created afterwards.
     */
    override fun onCreateInputConnection(outAttrs: EditorInfo): InputConnection? {
        Timber.w("Creating dic")
        deleteInputConnection = DeleteInputConnection(
            super.onCreateInputConnection(outAttrs),
            true,
            onDelPressedListener
        )
        return deleteInputConnection
    }

    fun addNextAndPrevViews(prevView: View?, nextView: View?) {
        this.addTextChangedListener(
            CodeVerificationTextListener(
                nextView
            )
        )
        if (prevView != null) {
            Timber.w("Setting listener")
            onDelPressedListener = object : OnDelPressedListener {
                override fun onDelPressed() {
                    Timber.d("Delete from listener with current text: $text")

                    // Acts only when this field is already blank. Focus moves to prevView, and if
                    // prevView is also an EditTextWithDeleteEvent, its text is cleared.
                    if (text.isNullOrBlank()) {
                        prevView.requestFocus()
                        (prevView as? EditTextWithDeleteEvent).apply {
                            this?.setText("")
                        }
                        Timber.d("Deleting a blank et")
                    }
                }
            }
        } else {
            Timber.w("Prevview was null")
        }
    }
}
