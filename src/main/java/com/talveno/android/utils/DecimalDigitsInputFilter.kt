package com.talveno.android.utils

import android.text.InputFilter
import android.text.Spanned

/**
 * Keeps a number field to at most `precision` digits after the decimal separator ("." or ","); with
 * precision 0 no separator is accepted.
 */
class DecimalDigitsInputFilter(private val precision: Int) : InputFilter {

    override fun filter(
        source: CharSequence,
        start: Int,
        end: Int,
        dest: Spanned,
        dstart: Int,
        dend: Int
    ): CharSequence? {
        val result = StringBuilder(dest).replace(dstart, dend, source.subSequence(start, end).toString()).toString()
        val separator = result.indexOfFirst { it == '.' || it == ',' }
        if (separator < 0) return null
        if (precision <= 0) return ""
        if (result.indexOfLast { it == '.' || it == ',' } != separator) return ""
        return if (result.length - separator - 1 > precision) "" else null
    }
}
