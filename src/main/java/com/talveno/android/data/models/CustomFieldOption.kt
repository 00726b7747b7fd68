/*
 * Pairs a stored value with the label shown for it.
 */
package com.talveno.android.data.models

data class CustomFieldOption(val value: String
                             , val label: String) {

    /**
     * Anything that prints an option shows its label, not its value.
     */
    override fun toString(): String {
            return label
    }
}
