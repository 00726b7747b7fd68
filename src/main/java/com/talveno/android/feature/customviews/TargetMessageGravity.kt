package com.talveno.android.feature.customviews

/**
 * Where ContextualOverlayView places its message: above the target (TOP), below it (BOTTOM), or
 * where the layout puts it (MIDDLE).
 */
enum class TargetMessageGravity {
    TOP, BOTTOM, MIDDLE
}
