/*
 * Holds a postcode with its locality and state, printed as "locality, postCode, state".
 */
package com.talveno.android.data.models

data class PostCode(
    val postCode: String,
    val locality: String,
    val state: String
) {
    override fun toString(): String {
        return "$locality, $postCode, $state"
    }
}
