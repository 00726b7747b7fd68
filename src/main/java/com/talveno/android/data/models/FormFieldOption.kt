/*
 * Describes one form field, its input settings and an optional regex for checking values entered
 * into it.
 */
package com.talveno.android.data.models

import kotlin.text.Regex

data class FormFieldOption(
    val name: String,
    val label: String,
    val inputType: String,
    val isEditable: Boolean = true,
    val isRequired: Boolean = false,
    val value: String? = null,
    val hint: String? = null,
    val options: List<CustomFieldOption>? = null,
    val validationRegex: String? = null,
) {
    fun isValidValue(newValue: String): Boolean {
        // With no regex, any value passes; otherwise Regex.matches needs the whole string to
        // match, so "12a" fails "[0-9]+".
        return validationRegex?.let { regex ->
            Regex(regex).matches(newValue)
        } ?: true
    }
}
