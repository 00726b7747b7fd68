/*
 * Describes one field for a form: its input element, display order, whether it is required, its
 * choices and an optional extra regex.
 */
package com.talveno.android.data.models

data class CustomField (
        val customFieldId: String
        , val name: String
        , val label: String
        , val type: String
        , val inputElement: InputElement
        , val order: Int
        , val isRequired: Boolean
        , val validationHint: String?
        , val options: List<CustomFieldOption>
        , val additionalValidationRegex: String?
        )
