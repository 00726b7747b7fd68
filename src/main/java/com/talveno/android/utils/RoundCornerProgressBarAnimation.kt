/*
 * Animates a RoundCornerProgressBar by setting its progress, each frame, to a straight-line blend
 * from fromProgres to toProgress by interpolated time, so 20 to 80 at 0.5 shows 50.
 */
package com.talveno.android.utils

import android.view.animation.Animation
import android.view.animation.Transformation
import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar

class RoundCornerProgressBarAnimation(
    val progressBar: RoundCornerProgressBar,
    val fromProgres: Float,
    val toProgress: Float
) : Animation() {

    override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
        super.applyTransformation(interpolatedTime, t)
        val value = fromProgres + (toProgress - fromProgres) * interpolatedTime
        progressBar.setProgress(value)
    }
}
