/*
 * Plays a two-step animation on the activity's animationIv image when invoked. A throb runs first,
 * and the scale animation starts only from the throb's callback. The scale's callback then hides
 * the transparent overlay and the image.
 */
package com.talveno.android.feature.common

import android.view.View
import android.widget.ImageView
import com.talveno.android.R
import com.talveno.android.utils.scaleAnimation
import com.talveno.android.utils.throbAnimation
import com.talveno.android.utils.toGoneVisibility

internal class CoordinatedThrobAnimation(
        private val activity: MainActivity,
        private val animation: CoordinatedAnimation
) : () -> Unit {
    override fun invoke() {
        activity.findViewById<ImageView>(R.id.animationIv).throbAnimation(200L, 20L, {
            activity.findViewById<ImageView>(R.id.animationIv).scaleAnimation(200L, .05f, {
                activity.findViewById<View>(R.id.transparentOverlay).toGoneVisibility()
                activity.findViewById<ImageView>(R.id.animationIv).toGoneVisibility()
                // Reported last, so the view model hears of the end only after both views are
                // gone.
                activity.animationsViewModel.setAnimationEnded(animation)
            })
        })
    }
}
