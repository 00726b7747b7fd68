/*
 * Pairs a help line's name with its number, kept as text.
 */
package com.talveno.android.data.models

import androidx.annotation.Keep

@Keep
data class HelpLine(val name: String, val number: String)
