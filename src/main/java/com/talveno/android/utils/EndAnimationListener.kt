/*
 * Animator listener base class that leaves start, repeat and cancel as no-ops, so a subclass only
 * has to implement onAnimationEnd.
 */
package com.talveno.android.utils

import android.animation.Animator

abstract class EndAnimationListener : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {
        //do nothing
    }

    abstract override fun onAnimationEnd(animation: Animator)

    override fun onAnimationRepeat(animation: Animator) {
        //do nothing
    }

    override fun onAnimationCancel(animation: Animator) {
        //do nothing
    }
}
