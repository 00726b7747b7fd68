package com.talveno.android.utils

import android.graphics.PointF
import android.view.animation.Interpolator

/**
 * Timing curve given by a cubic Bézier from (0,0) to (1,1) with control points start and end, as
 * in CSS transition-timing-function.
 */
class CubicBezierInterpolator(private val start: PointF, private val end: PointF) : Interpolator {

    constructor(startX: Float, startY: Float, endX: Float, endY: Float) :
        this(PointF(startX, startY), PointF(endX, endY))

    override fun getInterpolation(time: Float): Float {
        if (time <= 0f) return 0f
        if (time >= 1f) return 1f
        return bezier(solveT(time), start.y, end.y)
    }

    // Coordinate of the curve at parameter t for control values p1, p2 (ends fixed at 0 and 1).
    private fun bezier(t: Float, p1: Float, p2: Float): Float {
        val u = 1f - t
        return 3f * u * u * t * p1 + 3f * u * t * t * p2 + t * t * t
    }

    private fun bezierDerivative(t: Float, p1: Float, p2: Float): Float {
        val u = 1f - t
        return 3f * u * u * p1 + 6f * u * t * (p2 - p1) + 3f * t * t * (1f - p2)
    }

    // Parameter t whose x equals the given time: Newton steps, then bisection if they stall.
    private fun solveT(x: Float): Float {
        var t = x
        repeat(8) {
            val error = bezier(t, start.x, end.x) - x
            if (Math.abs(error) < 1e-5f) return t
            val slope = bezierDerivative(t, start.x, end.x)
            if (Math.abs(slope) < 1e-6f) return@repeat
            t -= error / slope
        }
        var low = 0f
        var high = 1f
        t = x
        while (high - low > 1e-5f) {
            if (bezier(t, start.x, end.x) < x) low = t else high = t
            t = (low + high) / 2f
        }
        return t
    }

    companion object {
        @JvmField
        val EASE_IN_OUT = CubicBezierInterpolator(0.42f, 0f, 0.58f, 1f)
    }
}
