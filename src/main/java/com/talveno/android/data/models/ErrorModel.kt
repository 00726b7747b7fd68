/*
 * Pairs userMessage with a second message; neither may be null.
 */
package com.talveno.android.data.models

data class ErrorModel (
        val userMessage: String,
        val message: String
    )
