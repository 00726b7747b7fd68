/*
 * Runs a prize-wheel game screen. The ResultModel arrives as JSON in the fragment arguments.
 * onCreateView wires the views, fills four prize slots and starts a spark emitter. A fling on the
 * wheel calls spinWheel, and its rotation animation ends in completeGame. preparePossiblePrizes
 * writes wheelGameViewModel.prizeIndex and spinWheel reads it for the final angle, so the slots
 * must be filled before any spin. The wheelIsSpinning and isQuickGame flags both block further
 * flings, and the quick-play button skips the spin by calling completeGame directly.
 */
package com.talveno.android.feature.game.wheel

import android.animation.Animator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Point
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.os.Bundle
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.view.GestureDetectorCompat
import androidx.lifecycle.ViewModelProviders
import com.github.jinatonic.confetti.ConfettiManager
import com.github.jinatonic.confetti.ConfettiSource
import com.github.jinatonic.confetti.ConfettoGenerator
import com.github.jinatonic.confetti.confetto.BitmapConfetto
import com.google.gson.Gson
import com.talveno.android.TalveNoApplication
import com.talveno.android.R
import com.talveno.android.data.models.PrizeWithDenomContainer
import com.talveno.android.data.models.ResultModel
import com.talveno.android.feature.customviews.ConfirmationDialogFragment
import com.talveno.android.feature.customviews.ConfirmationListener
import com.talveno.android.feature.customviews.DialogStyle
import com.talveno.android.feature.game.BaseGameFragment
import com.talveno.android.feature.game.GameActivity
import com.talveno.android.utils.CubicBezierInterpolator
import com.talveno.android.utils.EndAnimationListener
import com.talveno.android.utils.fadeOutAnimation
import com.talveno.android.utils.rotateAnimation
import com.talveno.android.utils.startBouncingAnimation
import com.talveno.android.utils.toInvisibleVisibility
import com.squareup.picasso.Picasso
import java.util.Random
import kotlin.math.sqrt
import timber.log.Timber

class WheelGameFragment : BaseGameFragment() {

    /////////////////////////////////////////////////////////////////////////
    // Constants
    /////////////////////////////////////////////////////////////////////////
    private val ARG_RESULT_MODEL = "argResultModel"

    /////////////////////////////////////////////////////////////////////////
    // Const angle values
    /////////////////////////////////////////////////////////////////////////
    private val DEFAULT_NUMBER_OF_ROTATIONS = 7
    private val NUMBER_OF_SECTIONS = 8
    private val DEGREES_PER_CIRCLE = 360.0
    /**
     * Spin length in milliseconds; the last gold burst in spinWheel, at 5700 ms, still falls
     * inside it.
     */
    private val DURATION_OF_SPIN = 7000L
    /**
     * 360 / 8 = 45 degrees, and STARTING_ANGLE below is one section, so also 45.
     */
    private val DEGREES_PER_SECTION = DEGREES_PER_CIRCLE / NUMBER_OF_SECTIONS
    private val STARTING_ANGLE = DEGREES_PER_SECTION * 1F

    /////////////////////////////////////////////////////////////////////////
    // View members
    /////////////////////////////////////////////////////////////////////////
    private lateinit var swipeHereBtn: ViewGroup
    private lateinit var wheelIv: ImageView
    private lateinit var particleContainer: ViewGroup
    private lateinit var quickPlayBtn: Button
    /**
     * Four slots, each an image plus a denomination text; its size bounds the random prizeIndex
     * and the fill loop in preparePossiblePrizes.
     */
    private lateinit var possiblePrizesIvList: List<PrizeWithDenomContainer>

    private lateinit var rootContainer: ViewGroup

    /////////////////////////////////////////////////////////////////////////
    // Other members
    /////////////////////////////////////////////////////////////////////////
    lateinit var sparkParticles: List<Bitmap>
    lateinit var wheelGameViewModel: WheelGameViewModel
    /**
     * Continuous spark emitter. spinWheel drops its rate to zero, and onDestroyView terminates it
     * and sets it back to null.
     */
    var sparkAnimation: ConfettiManager? = null
    /**
     * Set when spinWheel starts and checked in onFling, so a second fling during the spin does
     * nothing.
     */
    private var wheelIsSpinning: Boolean = false

    /////////////////////////////////////////////////////////////////////////
    // Class life-cycle implementations
    /////////////////////////////////////////////////////////////////////////
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        wheelGameViewModel = ViewModelProviders.of(this, viewModelFactory).get(WheelGameViewModel::class.java)
        // Without arguments, resultModel keeps whatever value the base class gives it.
        arguments?.let {
            val resultModelString = it.getString(ARG_RESULT_MODEL)
            resultModel = Gson().fromJson(resultModelString, ResultModel::class.java)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_wheel_game, container, false)

        // Order matters: setupViews assigns the lateinit views that setupWheel,
        // preparePossiblePrizes and the spark code read, and the spin sound is loaded before
        // spinWheel can play it.
        this@WheelGameFragment.setupViews(rootView)
        this@WheelGameFragment.loadWheelGameSounds()
        this@WheelGameFragment.setupWheel(rootView)
        this@WheelGameFragment.prepareSparkParticles()
        this@WheelGameFragment.preparePossiblePrizes()

        // Emission reads wheelIv width and height, which are zero until the view is laid out, so
        // it is posted instead of run here.
        wheelIv.postDelayed({ startEmitingSparkParticles() }, 200)
        shouldSkipGoldParticlesAnimation = true

        return rootView
    }

    override fun onDestroyView() {
        // Stops sparks drawing into particleContainer, which goes away with this view; nulling it
        // turns later ?. calls into no-ops.
        sparkAnimation?.terminate()
        sparkAnimation = null
        super.onDestroyView()
    }

    /////////////////////////////////////////////////////////////////////////
    // Private functions
    /////////////////////////////////////////////////////////////////////////
    private fun setupViews(rootView: View) {
        swipeHereBtn = rootView.findViewById(R.id.swipeHereBtn)
        wheelIv = rootView.findViewById(R.id.wheelIv)
        particleContainer = rootView.findViewById(R.id.particleContainer)
        possiblePrizesIvList = listOf(
            PrizeWithDenomContainer(
                rootView.findViewById(R.id.possiblePrize1Iv),
                rootView.findViewById(R.id.possiblePrize1DenomTv)
            ),
            PrizeWithDenomContainer(
                rootView.findViewById(R.id.possiblePrize2Iv),
                rootView.findViewById(R.id.possiblePrize2DenomTv)
            ),
            PrizeWithDenomContainer(
                rootView.findViewById(R.id.possiblePrize3Iv),
                rootView.findViewById(R.id.possiblePrize3DenomTv)
            ),
            PrizeWithDenomContainer(
                rootView.findViewById(R.id.possiblePrize4Iv),
                rootView.findViewById(R.id.possiblePrize4DenomTv)
            )
        )
        rootContainer = rootView.findViewById(R.id.rootContainer)

        quickPlayBtn = rootView.findViewById<Button>(R.id.quickPlayBtn)
        // Marks the game as quick, which makes onFling ignore swipes, and completes the game at
        // once with the same resultModel.
        quickPlayBtn.setOnClickListener {
            isQuickGame = true
            completeGame(resultModel, rootContainer)
        }

        swipeHereBtn.startBouncingAnimation()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Picasso.get().load(R.drawable.launch_background_icons)
                .into(rootView.findViewById<ImageView>(R.id.launchBackgroundIconsIv))
        }
    }

    private fun setupWheel(rootView: View) {

        (wheelIv.parent as View).rotation = STARTING_ANGLE.toFloat()

        val detector = GestureDetectorCompat(requireContext(), object : GestureDetector.OnGestureListener {
            // Thresholds scale with density: at a density of 2.0, a fling must travel over 200 px
            // and move faster than 400 px/s on at least one axis.
            val SWIPE_MIN_DISTANCE = (100 * resources.displayMetrics.density)
            val SWIPE_THRESHOLD_VELOCITY = (200 * resources.displayMetrics.density)

            override fun onSingleTapUp(e: MotionEvent): Boolean {
                Timber.d("ON SINGLE TAP UP")
                return false
            }

            override fun onScroll(e1: MotionEvent, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
                return false
            }

            // Returning true on down makes the touch listener below report the gesture as handled,
            // so the view keeps receiving the events that form a fling.
            override fun onDown(e: MotionEvent): Boolean {
                return true
            }

            override fun onShowPress(e: MotionEvent) {
                return
            }

            override fun onLongPress(e: MotionEvent) {
                return
            }

            override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
                if (!isQuickGame && !wheelIsSpinning) {
                    Timber.d("ON FLING")
                    val xDiff = Math.abs(e1.x - e2.x)
                    val yDiff = Math.abs(e1.y - e2.y)
                    // Straight-line distance between the first and last touch, e.g. dx 120 and dy
                    // 160 give 200.
                    val distance = sqrt((xDiff * xDiff + yDiff * yDiff).toDouble()).toFloat()

                    if (distance > SWIPE_MIN_DISTANCE && (Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY || Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY)) {
                        spinWheel()
                    }
                }

                return true
            }

        })

        rootView.findViewById<ImageView>(R.id.wheelIv).setOnTouchListener { v, event ->
            detector.onTouchEvent(event)
        }
    }

    private fun spinWheel() {
        quickPlayBtn.toInvisibleVisibility()
        wheelIsSpinning = true
        (activity as? GameActivity)?.hideOverlayView()
        playSound(R.raw.wheel_spin, 0)
        // From here on the wheel ignores every touch, so no new fling reaches the detector.
        wheelIv.setOnTouchListener { _, _ -> false }
        val multiplier: Double
        // With a won prize, the extra angle is two sections per prizeIndex, e.g. index 3 gives 45
        // * 3 * 2 = 270; without one, it is a single 45-degree section.
        val angle: Double = if (resultModel?.prizeInstance != null) {
            multiplier = 2.0
            DEGREES_PER_SECTION * wheelGameViewModel.prizeIndex
        } else {
            multiplier = 1.0
            DEGREES_PER_SECTION
        }

        // Seven full turns plus the extra angle: index 3 gives 2520 + 270 = 2790. The no-prize
        // case gives 2520 + 45 = 2565, which is 45 modulo 360, the same as STARTING_ANGLE.
        val degreeTotal = DEFAULT_NUMBER_OF_ROTATIONS * DEGREES_PER_CIRCLE + (angle * multiplier)
        val wheelContainer = wheelIv.parent as View

        wheelContainer.rotateAnimation(
            STARTING_ANGLE.toFloat(),
            degreeTotal.toFloat(),
            DURATION_OF_SPIN,
            0,
            CubicBezierInterpolator.EASE_IN_OUT,
            object : EndAnimationListener() {
                override fun onAnimationEnd(animation: Animator) {
                    completeGame(resultModel, rootContainer)
                }
            }
        )

        swipeHereBtn.fadeOutAnimation(350, 0, object : EndAnimationListener() {
            override fun onAnimationEnd(animation: Animator) {
                swipeHereBtn.visibility = View.INVISIBLE
            }
        })

        // Rate zero stops new sparks during the spin, while the manager itself stays alive until
        // onDestroyView.
        sparkAnimation?.setEmissionRate(0F)

        // Bursts come from the wheel's centre: half its width, and half its height shifted by the
        // parent's top offset.
        val x = wheelIv.width / 2
        val y = (wheelIv.height / 2) + (wheelIv.parent as View).top
        val position = Point(x, y)

        // Four bursts of growing size at 1.5 s, 3 s, 4.3 s and 5.7 s, all before the 7 s spin
        // ends.
        wheelIv.postDelayed({
            popGold(6, position, particleContainer)
        }, 1500)

        wheelIv.postDelayed({
            popGold(10, position, particleContainer)
        }, 3000)

        wheelIv.postDelayed({
            popGold(15, position, particleContainer)
        }, 4300)

        wheelIv.postDelayed({
            popGold(18, position, particleContainer)
        }, 5700)
    }

    private fun prepareSparkParticles() {
        // The cast to BitmapDrawable exposes the bitmap to scale into three sizes, and the emitter
        // picks one of them at random for each spark.
        val drawable = AppCompatResources.getDrawable(requireContext(), R.drawable.spark_particle) as BitmapDrawable
        val sizeSm = resources.getDimensionPixelOffset(R.dimen.spark_particle_small_size)
        val sizeMd = resources.getDimensionPixelOffset(R.dimen.spark_particle_medium_size)
        val sizeLg = resources.getDimensionPixelOffset(R.dimen.spark_particle_large_size)
        sparkParticles = listOf(
            Bitmap.createScaledBitmap(drawable.bitmap, sizeSm, sizeSm, false),
            Bitmap.createScaledBitmap(drawable.bitmap, sizeMd, sizeMd, false),
            Bitmap.createScaledBitmap(drawable.bitmap, sizeLg, sizeLg, false)
        )
    }

    private fun showTutorialMessage() {
        // Warning-style dialog whose positive button completes the game; the negative button does
        // nothing.
        val dialog = ConfirmationDialogFragment.newInstance(
            getString(R.string.nice_spin), getString(R.string.tutorial_game_message), getString(R.string.see_rewards),
            null, iconId = R.drawable.smiley_face, style = DialogStyle.WARNING
        )

        dialog.confirmationListener = object : ConfirmationListener {
            override fun onPositiveClick() {
                completeGame(resultModel, rootContainer)
            }

            override fun onNegativeClick() {}
        }

        // commitAllowingStateLoss lets the dialog be added even after state has been saved, at the
        // cost of it not being restored.
        childFragmentManager.beginTransaction().add(dialog, null).commitAllowingStateLoss()
    }

    private fun startEmitingSparkParticles() {
        // Runs from a delayed post, by which time the fragment may have been detached.
        if (context == null) {
            return
        }

        val confettoGenerator = ConfettoGenerator { random ->
            BitmapConfetto(sparkParticles[random.nextInt(sparkParticles.size)])
        }
        val cX = wheelIv.width / 2
        val cY = (wheelIv.height / 2) + (wheelIv.parent as View).top
        val confettiSource = ConfettiSource(cX, cY)
        val velocity = resources.getDimensionPixelOffset(R.dimen.spark_particle_speed)
        // Velocity pairs are a base value and a deviation, so sparks leave with speeds spread
        // around zero in both directions. The endless emission duration keeps sparks coming until
        // the rate is dropped or the manager is terminated.
        sparkAnimation = ConfettiManager(
            requireContext(), confettoGenerator, confettiSource, particleContainer
        ).setTTL(5000)
            .setEmissionDuration(Long.MAX_VALUE)
            .setEmissionRate(150F)
            .setVelocityX(0F, velocity.toFloat())
            .setVelocityY(0F, velocity.toFloat())
            .setInitialRotation(180, 180)
            .enableFadeOut { 1 - it }
            .animate()
    }

    private fun preparePossiblePrizes() {
        // With no possible prizes, the slots keep their layout content and prizeIndex is left
        // untouched here.
        val possiblePrizes = resultModel?.gameInstance?.possiblePrizes

        if (possiblePrizes == null || possiblePrizes.isEmpty()) {
            return
        }

        val rand = Random()

        // Only a won prize gets a random slot among the four (prizeIndex 0 to 3), and that slot
        // shows the won prize's cover and value.
        if (resultModel?.prizeInstance != null) {

            // Pick a random slot for the won prize.
            wheelGameViewModel.prizeIndex = rand.nextInt(possiblePrizesIvList.size)

            // Load the prize image into that slot's ImageView.
            Picasso.get()
                .load(resultModel?.prizeInstance?.prize?.cover)
                .resize(200, 200)
                .onlyScaleDown()
                .centerInside()
                .placeholder(R.drawable.reward)
                .into(possiblePrizesIvList[wheelGameViewModel.prizeIndex].prizeIv)

            // Shows "$" followed by userValue, e.g. "$5", or a bare "$" when the value is null.
            possiblePrizesIvList[wheelGameViewModel.prizeIndex].prizeDenom.text =
                "$${resultModel?.prizeInstance?.userValue ?: ""}"
        }

        val possiblePrizeList = resultModel?.gameInstance?.possiblePrizes?.shuffled()

        for (index in 0 until possiblePrizesIvList.size) {

            // Cycles through the shuffled list when it has fewer than four entries: with two
            // prizes, slots 0 to 3 take entries 0, 1, 0, 1. The list was checked non-empty above,
            // so the modulo never divides by zero.
            val prize = possiblePrizeList!![index % possiblePrizeList.size]

            // Skips the slot at prizeIndex so the won prize set above is not overwritten.
            if (index == wheelGameViewModel.prizeIndex) {
                continue
            }

            // onlyScaleDown with centerInside fits the image within 200 by 200 pixels without
            // enlarging smaller images; the placeholder shows while it loads.
            Picasso.get()
                .load(prize.cover)
                .resize(200, 200)
                .onlyScaleDown()
                .centerInside()
                .placeholder(R.drawable.reward)
                .into(possiblePrizesIvList[index].prizeIv)

            possiblePrizesIvList[index].prizeDenom.text = "$${prize.gameInstancePrize?.userValue?.toString() ?: ""}"
        }
    }

    private fun loadWheelGameSounds() {
        loadSound(R.raw.wheel_spin)
    }

    /////////////////////////////////////////////////////////////////////////
    // Static functions
    /////////////////////////////////////////////////////////////////////////
    companion object {

        /**
         * Stores the ResultModel as JSON in the arguments so that onCreate can rebuild it,
         * including when the system recreates the fragment.
         */
        @JvmStatic
        fun newInstance(resultModel: ResultModel) =
            WheelGameFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_RESULT_MODEL, Gson().toJson(resultModel))
                }
            }
    }

    /**
     * Injection happens here because onAttach runs before onCreate, which needs viewModelFactory.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (requireActivity().application as TalveNoApplication).appComponent.inject(this)
    }
}

/**
 * Holds the same key string as the class member ARG_RESULT_MODEL, so newInstance and onCreate use
 * one key whichever of the two resolves.
 */
private const val ARG_RESULT_MODEL = "argResultModel"
