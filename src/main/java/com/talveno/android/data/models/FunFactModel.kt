/*
 * Holds a fun fact's text with an optional, mutable image reference.
 */
package com.talveno.android.data.models

data class FunFactModel(
    val funFactId: String,
    val text: String,
    var factImage: String?
)
