/*
 * Pairs an image view with its text view so both are passed as one value.
 */
package com.talveno.android.data.models

import android.widget.ImageView
import android.widget.TextView

data class PrizeWithDenomContainer (
    val prizeIv: ImageView,
    val prizeDenom: TextView
)
