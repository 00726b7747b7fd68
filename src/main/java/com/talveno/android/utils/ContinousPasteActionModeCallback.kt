/*
 * Spreads a pasted clip across a row of EditText fields, one character per field, then clears
 * focus from every field. Clicks other than paste, or a paste with no primary clip, return false
 * so that paste is not handled here.
 */
package com.talveno.android.utils

import android.content.ClipboardManager
import android.content.Context
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.widget.EditText
import timber.log.Timber

class ContinousPasteActionModeCallback(val mContext: Context, val fields: List<EditText>) : ActionMode.Callback {

    override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean {
        Timber.d("The item  clicked is " + item?.title)
        if (item?.itemId == android.R.id.paste) {
            val clipboard = mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            if (clipboard.hasPrimaryClip()) {
                val first = clipboard.primaryClip?.getItemAt(0)?.text
                Timber.d("First  is: $first")
                // The position advances for every character, digit or not, so a non-digit leaves
                // its field unchanged. Pasting "1-2" sets field 0 to "1" and field 2 to "2";
                // characters past the last field are dropped.
                var counter = 0
                if (first != null) {
                    // Each pasted character maps to the field at the same position; only digits are written
                    for (char in first) {
                        if (counter < fields.size && char.isDigit()) {
                            fields[counter].setText("$char")
                        }
                        counter++
                    }
                }

                fields.onEach {
                    it.clearFocus()
                }
                return true
            }
        }
        return false
    }

    /**
     * Returning true lets the action mode start; prepare returns false because the menu is never
     * changed.
     */
    override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
        return true
    }

    override fun onDestroyActionMode(mode: ActionMode?) {
    }

    override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean {
        return false
    }
}
