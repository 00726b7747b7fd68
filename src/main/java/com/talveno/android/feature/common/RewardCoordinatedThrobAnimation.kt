/*
 * Runs the same throb-then-scale sequence on animationIv as the plain coordinated animation, but
 * passes 0 instead of 20 as the throb's second argument. When the scale finishes, it hides the
 * overlay and the image and reports the end.
 */
package com.talveno.android.feature.common

import android.view.View
import android.widget.ImageView
import com.talveno.android.R
import com.talveno.android.feature.customviews.BottomNavigationBar
import com.talveno.android.utils.scaleAnimation
import com.talveno.android.utils.throbAnimation
import com.talveno.android.utils.toGoneVisibility

internal class RewardCoordinatedThrobAnimation(
        private val activity: MainActivity,
        private val animation: CoordinatedAnimation
) : () -> Unit {
    override fun invoke() {
        activity.findViewById<ImageView>(R.id.animationIv).throbAnimation(200L, 0L, {
            activity.findViewById<ImageView>(R.id.animationIv).scaleAnimation(200L, 0.05f, {
                activity.findViewById<View>(R.id.transparentOverlay).toGoneVisibility()
                activity.findViewById<ImageView>(R.id.animationIv).toGoneVisibility()
                activity.animationsViewModel.setAnimationEnded(animation)
                // Only FIRST_REWARD turns on the bottom navigation bar's reward badge, and only
                // after the end has been reported; other animations leave the badge alone.
                if (animation == CoordinatedAnimation.FIRST_REWARD) {
                    activity.findViewById<BottomNavigationBar>(R.id.bottomNavigationBar).setRewardBadge(true)
                }
            })
        })
    }
}
