// Stand-in for ExpectAnim's RotationFlipExpectationValue (com.github.florent37.expectanim.core.rotation,
// not served): a 3D flip, the rotation in degrees to reach about the x axis and about the y axis.
package com.github.florent37.expectanim.core.rotation

import com.github.florent37.expectanim.core.AnimExpectation

class RotationFlipExpectationValue(val rotationX: Float, val rotationY: Float) : AnimExpectation()
