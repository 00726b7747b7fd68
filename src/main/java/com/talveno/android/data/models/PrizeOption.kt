/*
 * Holds one option listed in a prize's prizeOptions; every field is mutable.
 */
package com.talveno.android.data.models

data class PrizeOption(
    var prizeOptionId: String,
    var title: String,
    var icon: String,
    var description: String
)
