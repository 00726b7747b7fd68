package com.talveno.android.feature.customviews

/**
 * Two placement values only: TOP or BOTTOM.
 */
enum class TargetMessageGravity {
    TOP, BOTTOM
}
