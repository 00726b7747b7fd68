/*
 * Extension helpers for Android views, lists, pending intents and alarms, most of them building
 * and starting property animations on a View with ObjectAnimator and AnimatorSet. The bouncing,
 * throb and jump animations store their AnimatorSet in the view tag R.id.ANIMATIONS_ID, and
 * cancelAllAnimation reads that tag to end it; the other animations are not stored and can only be
 * stopped by the caller. Completion is reported through EndAnimationListener, either passed in
 * directly or wrapped around an onDone lambda. The remaining functions set visibility and margins,
 * add a divider decoration to a RecyclerView, and pick PendingIntent flags and an alarm type for
 * the running API level.
 */
package com.talveno.android.utils

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.app.AlarmManager
import android.app.PendingIntent
import android.graphics.Point
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnticipateInterpolator
import android.view.animation.BounceInterpolator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talveno.android.R

/**
 * Anything related to View utils.
 */

fun View.cancelAllAnimation() {
    (getTag(R.id.ANIMATIONS_ID) as? AnimatorSet)?.apply {
        // Listeners are removed before end() because end() calls onAnimationEnd, which would
        // otherwise run the onDone callback of throbAnimation as if the animation had finished
        // normally.
        removeAllListeners()
        end()
    }
}

/**
 * Scales the view from 1 to 1.15 and back forever. The set's duration overrides each child's, so
 * animationDuration is the time of one grow or one shrink.
 */
fun View.startBouncingAnimation(animationDuration: Long = 650) {
    val growScaleXAnimation = ObjectAnimator.ofFloat(
        this,
        "scaleX",
        1F,
        1.15F
    )
    val growScaleYAnimation = ObjectAnimator.ofFloat(
        this,
        "scaleY",
        1F,
        1.15F
    )
    growScaleXAnimation.repeatMode = ValueAnimator.REVERSE
    // With INFINITE repeats the set never ends by itself, so it stays running until
    // cancelAllAnimation is called.
    growScaleXAnimation.repeatCount = ValueAnimator.INFINITE
    growScaleYAnimation.repeatMode = ValueAnimator.REVERSE
    growScaleYAnimation.repeatCount = ValueAnimator.INFINITE
    val animatorSet = AnimatorSet()
    animatorSet.duration = animationDuration
    animatorSet.playTogether(growScaleXAnimation, growScaleYAnimation)
    animatorSet.start()
    // Only one set fits in the tag, so cancelAllAnimation reaches only the most recently stored
    // set.
    setTag(R.id.ANIMATIONS_ID, animatorSet)
}

/**
 * Grows from the current scale to 1.2 times that scale and back. With repeatCount 3 and REVERSE
 * each axis makes 4 passes (up, down, up, down), so the view ends at its starting scale. For
 * example, animDuration 200 and startDelay 100 finish about 900 ms after the call.
 */
fun View.throbAnimation(animDuration: Long, startDelay: Long, onDone: (() -> Unit)?) {
    val growScaleXAnimation = ObjectAnimator.ofFloat(
        this,
        "scaleX",
        scaleX,
        1.2F * scaleX
    )
    val growScaleYAnimation = ObjectAnimator.ofFloat(
        this,
        "scaleY",
        scaleY,
        1.2F * scaleY
    )
    growScaleXAnimation.repeatMode = ValueAnimator.REVERSE
    growScaleXAnimation.repeatCount = 3
    growScaleYAnimation.repeatMode = ValueAnimator.REVERSE
    growScaleYAnimation.repeatCount = 3
    val animatorSet = AnimatorSet()
    animatorSet.duration = animDuration
    animatorSet.playTogether(growScaleXAnimation, growScaleYAnimation)
    animatorSet.startDelay = startDelay
    animatorSet.start()
    // The listener is attached after start(), but onAnimationEnd still arrives because the end
    // comes later on the animation thread.
    onDone?.let {
        animatorSet.addListener(object : EndAnimationListener() {
            override fun onAnimationEnd(animation: Animator) {
                onDone()
            }
        })
    }
    setTag(R.id.ANIMATIONS_ID, animatorSet)
}

/**
 * With one value, translationY animates from its current value to a quarter of the height read
 * now; a view 200 px tall moves 50 px down. An unmeasured view has height 0 and does not move.
 */
fun View.startJumpAnimation(animationDuration: Long = 300, waitTimeBetweenRepeat: Long = 600) {
    val translateYAnimation =
        ObjectAnimator.ofFloat(this, "translationY",  0.25f * height).apply {
            duration = animationDuration * 2
            repeatMode = ValueAnimator.REVERSE
            // AnticipateInterpolator first pulls slightly the other way before moving, so the view
            // rises a little before it drops.
            interpolator = AnticipateInterpolator()
            repeatCount = ValueAnimator.INFINITE
            // An animator's startDelay applies only before the first run, so the repeats follow
            // each other without this wait.
            startDelay = waitTimeBetweenRepeat
        }
    val animatorSet = AnimatorSet()
        animatorSet.play(translateYAnimation)
        animatorSet.start()
    setTag(R.id.ANIMATIONS_ID, animatorSet)
}

/**
 * Make the view fade out.
 */
fun View.fadeOutAnimation(
    fadeDuration: Long,
    startDelay: Long,
    endAnimationListener: EndAnimationListener?
) {
    // The fade always starts from alpha 1, whatever the view's current alpha.
    val fadeOut = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f)
    fadeOut.duration = fadeDuration
    endAnimationListener?.apply {
        fadeOut.addListener(endAnimationListener)
    }
    fadeOut.startDelay = startDelay
    fadeOut.start()
}

/**
 * Make the view fade in.
 */
fun View.fadeInAnimation(
    fadeDuration: Long,
    startDelay: Long,
    endAnimationListener: EndAnimationListener?
) {
    // The fade always starts from alpha 0, whatever the view's current alpha.
    val fadeIn = ObjectAnimator.ofFloat(this, "alpha", 0f, 1f)
    fadeIn.duration = fadeDuration
    endAnimationListener?.apply {
        fadeIn.addListener(endAnimationListener)
    }
    fadeIn.startDelay = startDelay
    fadeIn.start()
}

/**
 * Make the view center vertically.
 */
fun View.centerVerticallyAnimation(
    centerVerticallyDuration: Long,
    parentView: View,
    endAnimationListener: EndAnimationListener?
) {
    val eventLeftAnimLocation = IntArray(2)
    val animsParentLocation = IntArray(2)
    getLocationOnScreen(eventLeftAnimLocation)
    parentView.getLocationOnScreen(animsParentLocation)
    // The target is the offset between the view's on-screen top and the position that centres it
    // in parentView. For example, a parent 1000 px tall, a view 200 px tall and a view top 100 px
    // below the parent top give 500 - 100 - 100 = 300.
    val toTranslationY = parentView.height / 2f - (height / 2f) -
            (eventLeftAnimLocation[1] - animsParentLocation[1])
    val centerVerticallyAnim =
        ObjectAnimator.ofFloat(this, "translationY", toTranslationY)
    centerVerticallyAnim.duration = centerVerticallyDuration
    endAnimationListener?.apply {
        centerVerticallyAnim.addListener(endAnimationListener)
    }
    centerVerticallyAnim.start()
}

/**
 * Make the view center horizontally.
 */
fun View.centerHorizontallyAnimation(
    centerHorizontallyDuration: Long,
    parentView: View,
    endAnimationListener: EndAnimationListener?
) {
    val eventLeftAnimLocation = IntArray(2)
    val animsParentLocation = IntArray(2)
    getLocationOnScreen(eventLeftAnimLocation)
    parentView.getLocationOnScreen(animsParentLocation)
    // Same calculation as the vertical version, using widths and the x screen coordinates.
    val toTranslationX = parentView.width / 2f - (width / 2f) -
            (eventLeftAnimLocation[0] - animsParentLocation[0])
    val centerHorizontallyAnim =
        ObjectAnimator.ofFloat(this, "translationX", toTranslationX)
    centerHorizontallyAnim.duration = centerHorizontallyDuration
    endAnimationListener?.apply {
        centerHorizontallyAnim.addListener(endAnimationListener)
    }
    centerHorizontallyAnim.start()
}

/**
 * Make the view scale with the same value for both x and y.
 */
fun View.scaleAnimation(
    animDuration: Long,
    scale: Float,
    onDone: (() -> Unit)?
) {
    // Both axes animate from their own current values to the same scale, so unequal x and y scales
    // end up equal.
    val labelXAnim = ObjectAnimator.ofFloat(this, "scaleX", scaleX, scale)
    val labelYAnim = ObjectAnimator.ofFloat(this, "scaleY", scaleY, scale)

    AnimatorSet().apply {
        duration = animDuration
        playTogether(labelXAnim, labelYAnim)
        onDone?.let {
            addListener(object : EndAnimationListener() {
                override fun onAnimationEnd(animation: Animator) {
                    onDone()
                }
            })
        }
    }.start()
}


/**
 * Make the view scale from startScale with the same value for both x and y.
 * to endScale with the same value for both x and y.
 */
fun View.scaleAnimation(
    animDuration: Long,
    startScale: Float,
    endScale: Float,
    interpolator: TimeInterpolator?,
    onDone: (() -> Unit)?
) {
    val labelXAnim = ObjectAnimator.ofFloat(this, "scaleX", startScale, endScale)
    val labelYAnim = ObjectAnimator.ofFloat(this, "scaleY", startScale, endScale)

    AnimatorSet().apply {
        duration = animDuration
        playTogether(labelXAnim, labelYAnim)
        // An interpolator set on the AnimatorSet is passed to both child animators.
        interpolator?.let {
            setInterpolator(it)
        }
        onDone?.let {
            addListener(object : EndAnimationListener() {
                override fun onAnimationEnd(animation: Animator) {
                    onDone()
                }
            })
        }
    }.start()
}

/**
 * Shake animation
 */
fun View.shakeAnimation(
    animDuration: Long,
    startDelay: Long,
    onDone: (() -> Unit)? = null
) {
    // View.ROTATION.name is the property name "rotation". The view swings between -10 and 10
    // degrees; 4 repeats with REVERSE make 5 passes, ending at 10, which is why reset starts from
    // 10.
    val shake = ObjectAnimator.ofFloat(this, View.ROTATION.name, -10f, 10f).apply {
        repeatMode = ValueAnimator.REVERSE
        repeatCount = 4
        duration = animDuration
    }
    val reset = ObjectAnimator.ofFloat(this, View.ROTATION.name, 10f, 0f).apply {
        // Reset takes half a pass, so the whole shake lasts 5.5 times animDuration after
        // startDelay.
        duration = animDuration / 2
    }

    AnimatorSet().apply {
        playSequentially(shake, reset)
        setStartDelay(startDelay)
        onDone?.let {
            addListener(object : EndAnimationListener() {
                override fun onAnimationEnd(animation: Animator) {
                    onDone()
                }
            })
        }
    }.start()
}

/**
 * Shake animation
 */
fun View.shakeHorizontallyAnimation(
    animDuration: Long,
    startDelay: Long,
    repeat: Int,
    onDone: EndAnimationListener?
) {
    // Each pass moves the view 50 px right and back to 0; repeat adds passes, so the total is
    // (repeat + 1) times animDuration.
    val shakeX = ObjectAnimator.ofFloat(this, View.TRANSLATION_X.name, 0f, 50f, 0f).apply {
        repeatCount = repeat
        duration = animDuration
        interpolator = BounceInterpolator()
    }

    AnimatorSet().apply {
        playSequentially(shakeX)
        setStartDelay(startDelay)
        onDone?.let {
            addListener(onDone)
        }
    }.start()
}

/**
 * Make the view flipping on X.
 */
fun View.flipAnimation(
    duration: Long,
    endAnimationListener: EndAnimationListener?
) {
    // scaleX runs 1 to 0 to 1 twice (4 passes with REVERSE) while alpha dips to 0.75 and back, so
    // the view ends at full width and opacity.
    val flipAnimatedX = ObjectAnimator.ofFloat(this, "scaleX", 1F, 0F)
    val flipAnimatedAlpha = ObjectAnimator.ofFloat(this, "alpha", 1F, .75F)
    flipAnimatedX?.repeatCount = 3
    flipAnimatedX?.repeatMode = ValueAnimator.REVERSE
    flipAnimatedAlpha?.repeatCount = 3
    flipAnimatedAlpha?.repeatMode = ValueAnimator.REVERSE
    val flipAnimatedSet = AnimatorSet()
    flipAnimatedSet.duration = duration
    flipAnimatedSet.playTogether(flipAnimatedX, flipAnimatedAlpha)
    endAnimationListener?.let {
        flipAnimatedSet.addListener(it)
    }
    flipAnimatedSet.start()
}

/**
 * Translate animation on both x and y.
 */
fun View.translateAnimation(
    animDuration: Long,
    startDelay: Long,
    startPoint: Point,
    endPoint: Point,
    onDone: (() -> Unit)?
) {
    // The translation targets are the point differences in pixels; start (100, 200) and end (300,
    // 150) give translationX 200 and translationY -50, reached from the current translation.
    val eventLeftAnimLocationX = endPoint.x - startPoint.x
    val eventLeftAnimLocationY = endPoint.y - startPoint.y
    val translationXAnimFourLabel =
        ObjectAnimator.ofFloat(this, "translationX", eventLeftAnimLocationX.toFloat())
    val translationYAnimFourLabel =
        ObjectAnimator.ofFloat(this, "translationY", eventLeftAnimLocationY.toFloat())
    val aniSetFourLabel = AnimatorSet()
    aniSetFourLabel.duration = animDuration
    aniSetFourLabel.playTogether(
        translationXAnimFourLabel,
        translationYAnimFourLabel
    )
    aniSetFourLabel.startDelay = startDelay

    onDone?.let {
        aniSetFourLabel.addListener(object : EndAnimationListener() {
            override fun onAnimationEnd(animation: Animator) {
                onDone()
            }
        })
    }
    aniSetFourLabel.start()
}

/**
 * Translate vertically animation.
 */
fun View.translateYAnimation(
    animDuration: Long,
    startDelay: Long,
    fromPoint: Int,
    toPoint: Int,
    onDone: (() -> Unit)?
) {
    // With an explicit start value the view jumps to fromPoint when the animation begins.
    val translationYAnimFourLabel =
        ObjectAnimator.ofFloat(
            this,
            "translationY",
            fromPoint.toFloat(),
            toPoint.toFloat()
        )
    translationYAnimFourLabel.duration = animDuration
    translationYAnimFourLabel.startDelay = startDelay

    onDone?.let {
        translationYAnimFourLabel.addListener(object : EndAnimationListener() {
            override fun onAnimationEnd(animation: Animator) {
                onDone()
            }
        })
    }
    translationYAnimFourLabel.start()
}

fun View.translateToBottomOfContainer(
    animDuration: Long,
    startDelay: Long,
    container: ViewGroup,
    onDone: EndAnimationListener?
) {
    val animLocation = IntArray(2)
    val intoViewLocation = IntArray(2)
    getLocationOnScreen(animLocation)
    container.getLocationOnScreen(intoViewLocation)
    val bottomOfParent = container.height.toFloat()
    val actualAnimBottom = animLocation[1] + height
    val actualParentBottom = intoViewLocation[1] + container.height
    val toTranslationY = container.height - (actualParentBottom - actualAnimBottom)

    // The target translationY is the container height, counted from the view's laid-out position,
    // not from the container's bottom edge.
    val translateToBottom = ObjectAnimator.ofFloat(this, "translationY", bottomOfParent)
    translateToBottom.duration = animDuration
    onDone?.apply {
        translateToBottom.addListener(onDone)
    }
    translateToBottom.startDelay = startDelay
    translateToBottom.start()
}

/**
 * Make the view rotate.
 */
fun View.rotateAnimation(
    rotateFrom: Float,
    rotateTo: Float,
    rotateDuration: Long,
    rotateDelay: Long,
    interpolator: TimeInterpolator?,
    endAnimationListener: EndAnimationListener?
) {
    val rotationAnim = ObjectAnimator.ofFloat(
        this, "rotation", rotateFrom, rotateTo
    )
    rotationAnim.duration = rotateDuration
    endAnimationListener?.let {
        rotationAnim.addListener(endAnimationListener)
    }
    interpolator?.let {
        rotationAnim.interpolator = it
    }
    rotationAnim.startDelay = rotateDelay
    rotationAnim.start()
}

fun View.toGoneVisibility() {
    visibility = View.GONE
}

fun View.toInvisibleVisibility() {
    visibility = View.INVISIBLE
}

fun View.toVisibleVisibility() {
    visibility = View.VISIBLE
}

/**
 * Only VISIBLE counts; INVISIBLE and GONE both return false, and the visibility of parent views is
 * not checked.
 */
fun View.isVisible(): Boolean {
    return visibility == View.VISIBLE
}

fun RecyclerView.addDivider(dividerDrawable: Drawable) {
    // The divider orientation comes from LinearLayoutManager, so other layout managers get no
    // divider. GridLayoutManager passes this check because it extends LinearLayoutManager.
    if (layoutManager !is LinearLayoutManager) {
        return
    }
    val dividerItemDecoration = object : DividerItemDecoration(context, (layoutManager as LinearLayoutManager).orientation) {
        init {
            setDrawable(dividerDrawable)
        }
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            // The last adapter item gets an empty offset rectangle, so no divider space is
            // reserved below or after it.
            if (parent.getChildAdapterPosition(view) == state.itemCount - 1) {
                outRect.setEmpty()
            } else {
                super.getItemOffsets(outRect, view, parent, state)
            }
        }
    }
    addItemDecoration(dividerItemDecoration)
}

/**
 * Set margins to a view.
 */
fun View.setMargins(left: Int? = null, top: Int? = null, right: Int? = null, bottom: Int? = null) {
    // A null argument keeps that side's current margin, and the call does nothing when the layout
    // params do not support margins.
    val layoutParams = layoutParams as? ViewGroup.MarginLayoutParams ?: return
    layoutParams.setMargins(
        left ?: layoutParams.leftMargin,
        top ?: layoutParams.topMargin,
        right ?: layoutParams.rightMargin,
        bottom ?: layoutParams.bottomMargin
    )
    // Assigning the params back makes the view request a new layout, so the changed margins take
    // effect.
    this.layoutParams = layoutParams
}

/**
 * FLAG_IMMUTABLE exists from API 23 (M), so older devices get only FLAG_CANCEL_CURRENT, which
 * cancels a matching existing PendingIntent before a new one is made.
 */
fun getPendingIntentCancelFlags() =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_CANCEL_CURRENT
    } else {
        @Suppress("DEPRECATION") PendingIntent.FLAG_CANCEL_CURRENT
    }

/**
 * A wake-up alarm that may fire while the device is idle: exact where the app may set exact alarms,
 * inexact otherwise. canScheduleExactAlarms needs API 31 (S), so callers are on S or later.
 */
fun AlarmManager.setAllowWhileIdleExactIfAllowed(triggerAtMillis: Long, operation: PendingIntent) {
    // canScheduleExactAlarms was added in API 31. When it is false the alarm is inexact, and the
    // system may deliver it later than triggerAtMillis.
    if (canScheduleExactAlarms()) {
        // RTC_WAKEUP reads triggerAtMillis as wall-clock time and wakes the device when the alarm
        // fires.
        setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, operation)
    } else {
        setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, operation)
    }
}

/**
 * FLAG_UPDATE_CURRENT keeps a matching existing PendingIntent and replaces its extras with those
 * of the new intent.
 */
fun getPendingIntentUpdateCurrentFlags() =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
    } else {
        @Suppress("DEPRECATION") PendingIntent.FLAG_UPDATE_CURRENT
    }

fun getEmptyPendingIntentFlags() =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        PendingIntent.FLAG_IMMUTABLE
    } else {
        // Before API 23 no flag is needed, so the flags value is 0.
        @Suppress("DEPRECATION") 0
    }
