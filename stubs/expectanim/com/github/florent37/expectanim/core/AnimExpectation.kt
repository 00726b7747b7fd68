// Stand-in for ExpectAnim's expectation types (com.github.florent37.expectanim.core, not served):
// each one states part of where a view should end up (its scale, alpha, position or rotation).
package com.github.florent37.expectanim.core

import android.view.View

/** One expected end state of a view. */
abstract class AnimExpectation

internal class ScaleExpectation(val scaleX: Float, val scaleY: Float) : AnimExpectation()

/** An alpha to reach; visible also makes the view VISIBLE when the change starts. */
internal class AlphaExpectation(val alpha: Float, val makeVisible: Boolean) : AnimExpectation()

internal class CameraDistanceExpectation(val distance: Float) : AnimExpectation()

/** A position, possibly relative to another view or the parent, kept margin dp away. */
class PositionExpectation internal constructor(internal val kind: Kind, internal val other: View? = null, internal val gravity: Int = 0) : AnimExpectation() {
    internal enum class Kind {
        ORIGINAL, OUT_OF_SCREEN, ALIGN_LEFT, ALIGN_TOP, ALIGN_BOTTOM, ABOVE_OF, BELOW_OF,
        SAME_CENTER_VERTICAL_AS, TOP_OF_PARENT, BOTTOM_OF_PARENT
    }

    internal var marginDp = 0f

    fun withMarginDp(margin: Float): PositionExpectation {
        marginDp = margin
        return this
    }
}
