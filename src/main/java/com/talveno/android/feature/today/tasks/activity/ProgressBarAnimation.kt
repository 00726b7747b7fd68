package com.talveno.android.feature.today.tasks.activity

import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.ProgressBar
import android.widget.TextView

/**
 * Moves a [ProgressBar] from [from] to [to] over the animation's duration. The text of
 * [progressTv] is left to the caller.
 */
class ProgressBarAnimation(
    val progressBar: ProgressBar,
    val from: Int,
    val to: Int,
    val progressTv: TextView
) : Animation() {

    override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
        super.applyTransformation(interpolatedTime, t)
        // Linear between the two values: from 0 to 8000 at interpolatedTime 0.5 gives 4000.
        val value = from + (to - from) * interpolatedTime
        progressBar.progress = value.toInt()
    }
}
