// Stand-in for ExpectAnim's Expectations (com.github.florent37.expectanim.core, not served): the
// factory of the end states a view can be asked to reach.
package com.github.florent37.expectanim.core

import android.view.View
import com.github.florent37.expectanim.core.PositionExpectation.Kind

object Expectations {
    @JvmStatic fun scale(scaleX: Float, scaleY: Float): AnimExpectation = ScaleExpectation(scaleX, scaleY)
    @JvmStatic fun atItsOriginalScale(): AnimExpectation = ScaleExpectation(1f, 1f)
    @JvmStatic fun alpha(alpha: Float): AnimExpectation = AlphaExpectation(alpha, false)
    @JvmStatic fun visible(): AnimExpectation = AlphaExpectation(1f, true)
    @JvmStatic fun invisible(): AnimExpectation = AlphaExpectation(0f, false)
    @JvmStatic fun withCameraDistance(distance: Float): AnimExpectation = CameraDistanceExpectation(distance)

    @JvmStatic fun atItsOriginalPosition() = PositionExpectation(Kind.ORIGINAL)

    /** Just outside the screen on the side given by gravity (LEFT, RIGHT, TOP or BOTTOM). */
    @JvmStatic fun outOfScreen(gravity: Int) = PositionExpectation(Kind.OUT_OF_SCREEN, gravity = gravity)
    @JvmStatic fun alignLeft(other: View?) = PositionExpectation(Kind.ALIGN_LEFT, other)
    @JvmStatic fun alignTop(other: View?) = PositionExpectation(Kind.ALIGN_TOP, other)
    @JvmStatic fun alignBottom(other: View?) = PositionExpectation(Kind.ALIGN_BOTTOM, other)
    @JvmStatic fun aboveOf(other: View?) = PositionExpectation(Kind.ABOVE_OF, other)
    @JvmStatic fun belowOf(other: View?) = PositionExpectation(Kind.BELOW_OF, other)
    @JvmStatic fun sameCenterVerticalAs(other: View?) = PositionExpectation(Kind.SAME_CENTER_VERTICAL_AS, other)
    @JvmStatic fun topOfParent() = PositionExpectation(Kind.TOP_OF_PARENT)
    @JvmStatic fun bottomOfParent() = PositionExpectation(Kind.BOTTOM_OF_PARENT)
}
