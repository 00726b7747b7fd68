// Stand-in for ExpectAnim (com.github.florent37.expectanim, not served): for each expected view it
// works out the end state its expectations describe (positions as translations, relative to other
// views' end states when those move too) and animates there with one ValueAnimator, or sets it at
// once with setNow. concat runs several in a row, each worked out when it begins.
package com.github.florent37.expectanim

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.graphics.RectF
import android.view.Gravity
import android.view.View
import android.view.ViewTreeObserver
import com.github.florent37.expectanim.core.AlphaExpectation
import com.github.florent37.expectanim.core.AnimExpectation
import com.github.florent37.expectanim.core.CameraDistanceExpectation
import com.github.florent37.expectanim.core.PositionExpectation
import com.github.florent37.expectanim.core.PositionExpectation.Kind
import com.github.florent37.expectanim.core.ScaleExpectation
import com.github.florent37.expectanim.core.rotation.RotationFlipExpectationValue

fun interface AnimationStartListener { fun onAnimationStart(expectAnim: ExpectAnim) }

fun interface AnimationEndListener { fun onAnimationEnd(expectAnim: ExpectAnim) }

class ViewExpectation internal constructor(private val anim: ExpectAnim, internal val view: View?) {
    internal val expectations = ArrayList<AnimExpectation>()

    fun toBe(vararg expectations: AnimExpectation): ViewExpectation {
        this.expectations.addAll(expectations)
        return this
    }

    fun expect(view: View?): ViewExpectation = anim.expect(view)

    fun toAnimation(): ExpectAnim = anim
}

class ExpectAnim {
    private val viewExpectations = ArrayList<ViewExpectation>()
    private var sequence: List<ExpectAnim> = emptyList()
    private var duration = 300L
    private var interpolator: TimeInterpolator? = null
    private val startListeners = ArrayList<AnimationStartListener>()
    private val endListeners = ArrayList<AnimationEndListener>()
    private var animator: ValueAnimator? = null

    fun expect(view: View?): ViewExpectation = ViewExpectation(this, view).also { viewExpectations.add(it) }

    fun setDuration(duration: Long): ExpectAnim { this.duration = duration; return this }
    fun setInterpolator(interpolator: TimeInterpolator?): ExpectAnim { this.interpolator = interpolator; return this }
    fun addStartListener(listener: AnimationStartListener): ExpectAnim { startListeners.add(listener); return this }
    fun addEndListener(listener: AnimationEndListener): ExpectAnim { endListeners.add(listener); return this }

    /** Puts every view in its end state at once, without animating. */
    fun setNow(): ExpectAnim {
        if (sequence.isNotEmpty()) {
            sequence.forEach { it.setNow() }
            return this
        }
        whenLaidOut {
            val targets = computeTargets()
            targets.forEach { (view, t) -> t.begin(view); t.apply(view, t.end) }
        }
        return this
    }

    /** Animates every view from where it is to its end state. */
    fun start(): ExpectAnim {
        if (sequence.isNotEmpty()) {
            startListeners.forEach { it.onAnimationStart(this) }
            runSequence(0)
            return this
        }
        whenLaidOut { animate(onDone = null) }
        return this
    }

    private fun runSequence(index: Int) {
        if (index >= sequence.size) {
            endListeners.forEach { it.onAnimationEnd(this) }
            return
        }
        val next = sequence[index]
        next.whenLaidOut { next.animate { runSequence(index + 1) } }
    }

    private fun animate(onDone: (() -> Unit)?) {
        val targets = computeTargets()
        val starts = targets.map { (view, _) -> State.of(view) }
        animator?.cancel()
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = this@ExpectAnim.duration
            this@ExpectAnim.interpolator?.let { interpolator = it }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    targets.forEach { (view, t) -> t.begin(view) }
                    startListeners.forEach { it.onAnimationStart(this@ExpectAnim) }
                }

                override fun onAnimationEnd(animation: Animator) {
                    endListeners.forEach { it.onAnimationEnd(this@ExpectAnim) }
                    onDone?.invoke()
                }
            })
            addUpdateListener { a ->
                val f = a.animatedValue as Float
                targets.forEachIndexed { i, (view, t) -> t.apply(view, starts[i].lerp(t.end, f)) }
            }
            start()
        }
    }

    /** Runs action once the expected views have been laid out (or after the next layout pass). */
    private fun whenLaidOut(action: () -> Unit) {
        val views = viewExpectations.mapNotNull { it.view }
        val pending = views.firstOrNull { !it.isLaidOut } ?: return action()
        pending.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                pending.viewTreeObserver.removeOnGlobalLayoutListener(this)
                action()
            }
        })
    }

    // --- end states ---

    private data class State(
        val translationX: Float, val translationY: Float, val scaleX: Float, val scaleY: Float,
        val alpha: Float, val rotationX: Float, val rotationY: Float
    ) {
        fun lerp(to: State, f: Float) = State(
            l(translationX, to.translationX, f), l(translationY, to.translationY, f), l(scaleX, to.scaleX, f),
            l(scaleY, to.scaleY, f), l(alpha, to.alpha, f), l(rotationX, to.rotationX, f), l(rotationY, to.rotationY, f)
        )

        private fun l(a: Float, b: Float, f: Float) = a + (b - a) * f

        companion object {
            fun of(v: View) = State(v.translationX, v.translationY, v.scaleX, v.scaleY, v.alpha, v.rotationX, v.rotationY)
        }
    }

    private class Target(val end: State, val makeVisible: Boolean, val cameraDistance: Float?) {
        fun begin(view: View) {
            if (makeVisible) view.visibility = View.VISIBLE
            cameraDistance?.let { view.cameraDistance = it * view.resources.displayMetrics.density }
        }

        fun apply(view: View, s: State) {
            view.translationX = s.translationX
            view.translationY = s.translationY
            view.scaleX = s.scaleX
            view.scaleY = s.scaleY
            view.alpha = s.alpha
            view.rotationX = s.rotationX
            view.rotationY = s.rotationY
        }
    }

    private fun computeTargets(): List<Pair<View, Target>> {
        val byView = LinkedHashMap<View, MutableList<AnimExpectation>>()
        viewExpectations.forEach { ve -> ve.view?.let { byView.getOrPut(it) { ArrayList() }.addAll(ve.expectations) } }
        val done = HashMap<View, Target>()
        val inProgress = HashSet<View>()

        fun target(view: View): Target {
            done[view]?.let { return it }
            val list = byView[view] ?: return Target(State.of(view), false, null)
            inProgress.add(view)
            val now = State.of(view)
            var s = now
            var makeVisible = false
            var camera: Float? = null
            list.forEach { e ->
                when (e) {
                    is ScaleExpectation -> s = s.copy(scaleX = e.scaleX, scaleY = e.scaleY)
                    is AlphaExpectation -> { s = s.copy(alpha = e.alpha); if (e.makeVisible) makeVisible = true }
                    is RotationFlipExpectationValue -> s = s.copy(rotationX = e.rotationX, rotationY = e.rotationY)
                    is CameraDistanceExpectation -> camera = e.distance
                }
            }
            list.filterIsInstance<PositionExpectation>().forEach { p ->
                // Views that take part and are not being worked out already are measured at their end state.
                val other = p.other?.let { o -> if (o in byView && o !in inProgress) visualRect(o, target(o).end) else visualRect(o, State.of(o)) }
                s = position(view, s, p, other)
            }
            inProgress.remove(view)
            return Target(s, makeVisible, camera).also { done[view] = it }
        }

        return byView.keys.map { it to target(it) }
    }

    /** Where the view's untranslated layout box sits on screen. */
    private fun origin(view: View): FloatArray {
        val parent = view.parent as? View ?: return floatArrayOf(view.left.toFloat(), view.top.toFloat())
        val loc = IntArray(2)
        parent.getLocationOnScreen(loc)
        return floatArrayOf(loc[0] + view.left - parent.scrollX.toFloat(), loc[1] + view.top - parent.scrollY.toFloat())
    }

    /** The box the view covers on screen in state s (scaled about its pivot, then translated). */
    private fun visualRect(view: View, s: State): RectF {
        val o = origin(view)
        val left = o[0] + s.translationX + view.pivotX * (1 - s.scaleX)
        val top = o[1] + s.translationY + view.pivotY * (1 - s.scaleY)
        return RectF(left, top, left + view.width * s.scaleX, top + view.height * s.scaleY)
    }

    private fun position(view: View, s: State, p: PositionExpectation, other: RectF?): State {
        val o = origin(view)
        val margin = p.marginDp * view.resources.displayMetrics.density
        val w = view.width * s.scaleX
        val h = view.height * s.scaleY
        fun left(x: Float) = s.copy(translationX = x - o[0] - view.pivotX * (1 - s.scaleX))
        fun top(y: Float) = s.copy(translationY = y - o[1] - view.pivotY * (1 - s.scaleY))
        return when (p.kind) {
            Kind.ORIGINAL -> s.copy(translationX = 0f, translationY = 0f)
            Kind.OUT_OF_SCREEN -> {
                val root = view.rootView
                val loc = IntArray(2).also { root.getLocationOnScreen(it) }
                var r = s
                when (p.gravity and Gravity.HORIZONTAL_GRAVITY_MASK) {
                    Gravity.LEFT -> r = left(loc[0] - w)
                    Gravity.RIGHT -> r = left(loc[0] + root.width.toFloat())
                }
                val base = r
                when (p.gravity and Gravity.VERTICAL_GRAVITY_MASK) {
                    Gravity.TOP -> r = base.copy(translationY = loc[1] - h - o[1] - view.pivotY * (1 - s.scaleY))
                    Gravity.BOTTOM -> r = base.copy(translationY = loc[1] + root.height - o[1] - view.pivotY * (1 - s.scaleY))
                }
                r
            }
            Kind.TOP_OF_PARENT, Kind.BOTTOM_OF_PARENT -> {
                val parent = view.parent as? View ?: return s
                val loc = IntArray(2).also { parent.getLocationOnScreen(it) }
                if (p.kind == Kind.TOP_OF_PARENT) top(loc[1] + margin) else top(loc[1] + parent.height - margin - h)
            }
            else -> {
                val r = other ?: return s
                when (p.kind) {
                    Kind.ALIGN_LEFT -> left(r.left + margin)
                    Kind.ALIGN_TOP -> top(r.top + margin)
                    Kind.ALIGN_BOTTOM -> top(r.bottom - margin - h)
                    Kind.ABOVE_OF -> top(r.top - margin - h)
                    Kind.BELOW_OF -> top(r.bottom + margin)
                    else -> top(r.centerY() - h / 2f)
                }
            }
        }
    }

    companion object {
        /** One animation that runs the given ones one after another. */
        @JvmStatic
        fun concat(vararg anims: ExpectAnim): ExpectAnim = ExpectAnim().apply { sequence = anims.toList() }
    }
}
