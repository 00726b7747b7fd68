/*
 * Runs the press-and-hold mystery game in one of two modes: SHAKE shakes a box and GROW inflates a
 * balloon. A touch-down starts a step, and further steps chain while the finger stays down. After
 * three finished steps, stopGame reveals the result by opening the box or popping the balloon,
 * with sparks for a prize or gold otherwise. showPrize then fades in the prize or gold image and
 * calls completeGame. A mystery-mark emitter runs from shortly after view creation until stopGame
 * or onDestroyView.
 */
package com.talveno.android.feature.game.mystery

import android.animation.Animator
import android.graphics.Bitmap
import android.graphics.Point
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.OvershootInterpolator
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.content.res.AppCompatResources
import com.github.jinatonic.confetti.ConfettiManager
import com.github.jinatonic.confetti.ConfettiSource
import com.github.jinatonic.confetti.ConfettoGenerator
import com.github.jinatonic.confetti.confetto.BitmapConfetto
import com.google.gson.Gson
import com.talveno.android.R
import com.talveno.android.data.models.ResultModel
import com.talveno.android.data.models.ThemeAssetType
import com.talveno.android.feature.game.BaseGameFragment
import com.talveno.android.utils.EndAnimationListener
import com.talveno.android.utils.cancelAllAnimation
import com.talveno.android.utils.fadeInAnimation
import com.talveno.android.utils.fadeOutAnimation
import com.talveno.android.utils.scaleAnimation
import com.talveno.android.utils.shakeAnimation
import com.talveno.android.utils.startJumpAnimation
import com.talveno.android.utils.toGoneVisibility
import com.talveno.android.utils.toInvisibleVisibility
import com.talveno.android.utils.toVisibleVisibility
import com.talveno.android.utils.translateAnimation
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.fragment_mystery_game.view.*
import timber.log.Timber

private const val ARG_RESULT_MODEL = "argResultModel"
/**
 * Number of finished steps before the result. SHAKE mode uses it as well.
 */
private const val MAX_GROW_ITERATIONS = 3

class MysteryGameFragment : BaseGameFragment() {
    private lateinit var balloonIv: ImageView
    private lateinit var mysteryBoxContainer: FrameLayout
    private lateinit var mysteryBoxTopIv: ImageView
    private lateinit var mysteryBoxBottomIv: ImageView
    private lateinit var mysterBoxRibbonIv: ImageView
    private lateinit var pressAndHoldBtn: Button

    //Container for the mystery, spark and gold particles
    private lateinit var particleContainer: FrameLayout
    private lateinit var prizeImageIv: ImageView
    /**
     * Chosen in onCreate from the game's numeric mode, and SHAKE until then.
     */
    private var gameMode: GameMode = GameMode.SHAKE
    private lateinit var mysteryParticles: List<Bitmap>
    private var mysteryEmitter : ConfettiManager? = null

    /**
     * Counts finished steps. The animation callbacks raise it from 0 to 3, and the call that
     * triggers stopGame raises it to 4. That blocks a second stopGame and keeps the button hidden
     * on release.
     */
    private var animationInteration: Int = 0

    /**
     * True between ACTION_DOWN and ACTION_UP or ACTION_CANCEL. The step callbacks read it to
     * decide whether to chain another step.
     */
    private var isPressed = false
    /**
     * True while a grow or shake step runs, so a new touch-down cannot start a second step in
     * parallel.
     */
    private var isRunningAnimation = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            resultModel = Gson().fromJson(it.getString("argResultModel"), ResultModel::class.java)
            // A missing mode falls back to 1, which is GROW, and any number other than 0 or 1 ends
            // up as SHAKE. A null gameInstance gives GROW, while mode 5 gives SHAKE.
            val mode = resultModel?.gameInstance?.game?.gameMode ?: 1
            var gameMode = GameMode.SHAKE
            if (mode == GameMode.SHAKE.value)
                gameMode = GameMode.SHAKE
            else if (mode == GameMode.GROW.value)
                gameMode = GameMode.GROW
            this.gameMode = gameMode
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_mystery_game, container, false)
        balloonIv = view.balloonIv
        mysteryBoxContainer = view.mysteryBoxContainer
        mysteryBoxTopIv = view.mysteryBoxTopIv
        mysteryBoxBottomIv = view.mysteryBoxBottomIv
        mysterBoxRibbonIv = view.mysteryBoxRibbonIv
        pressAndHoldBtn = view.pressAndHoldBtn
        particleContainer = view.particleContainer
        prizeImageIv = view.prizeImageIv

        shouldSkipGoldParticlesAnimation = true

        // The emitter's source is computed from particleContainer's width and height, which are
        // zero before the first layout pass. Posting 500 ms later starts it together with the
        // button's jump.
        pressAndHoldBtn.postDelayed({
            pressAndHoldBtn.startJumpAnimation(200, 600)
            startMysteryEmitter()
        }, 500)

        // The root view and the button share one handler, so a press anywhere counts. Returning
        // true consumes ACTION_DOWN, so the matching up or cancel event reaches the same listener.
        view.setOnTouchListener { _, motionEvent: MotionEvent ->
            onButtonInteraction(motionEvent)
        }
        pressAndHoldBtn.setOnTouchListener { _, motionEvent ->
            onButtonInteraction(motionEvent)
        }

        loadMysteryGameSounds()
        prepareMysteryParticlesImages()
        loadGameTheme()

        // Only the active mode's object is shown. The other is invisible and still keeps its
        // layout space.
        when (gameMode) {
            GameMode.SHAKE -> {
                mysteryBoxContainer.toVisibleVisibility()
                balloonIv.toInvisibleVisibility()
            }
            GameMode.GROW -> {
                balloonIv.toVisibleVisibility()
                mysteryBoxContainer.toInvisibleVisibility()
            }

        }

        return view
    }

    private fun loadMysteryGameSounds() {
        loadSound(R.raw.game_balloon_grow)
        loadSound(R.raw.game_pop_3)
        loadSound(R.raw.game_win_chance)
        loadSound(R.raw.shake)
    }

    /**
     * Replaces the box images with theme assets by type and ignores other types. Clearing a
     * drawable first leaves that view empty until Picasso loads the URL, instead of showing the
     * default art.
     */
    private fun loadGameTheme() {
        resultModel?.gameInstance?.theme?.themeAssets?.let {

            it.forEach {
                when (it.type) {
                    ThemeAssetType.BOXTOP -> {
                        mysteryBoxTopIv.setImageDrawable(null)
                        Picasso.get().load(it.url).into(mysteryBoxTopIv)
                    }
                    ThemeAssetType.BOXBOTTOM -> {
                        mysteryBoxBottomIv.setImageDrawable(null)
                        Picasso.get().load(it.url).into(mysteryBoxBottomIv)
                    }
                    ThemeAssetType.BOXACCENT -> {
                        mysterBoxRibbonIv.setImageDrawable(null)
                        Picasso.get().load(it.url).into(mysterBoxRibbonIv)
                    }
                    else -> Unit
                }
            }
        }
    }

    /**
     * Actions other than down, up and cancel, such as moves, are consumed without changes.
     */
    private fun onButtonInteraction(motionEvent: MotionEvent): Boolean {
        when (motionEvent.action) {
            MotionEvent.ACTION_DOWN -> {
                pressAndHoldBtn.toInvisibleVisibility()
                isPressed = true

                if (gameMode == GameMode.GROW) {
                    doGrowAnimation()
                } else if (gameMode == GameMode.SHAKE) {
                    doShakeAnimation()
                }
            }
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                // The button comes back on release only while the game is running. After stopGame
                // the counter is 4, so the button stays hidden.
                if(animationInteration <= MAX_GROW_ITERATIONS) {
                    pressAndHoldBtn.toVisibleVisibility()
                }
                isPressed = false
                stopSounds()
            }
        }

        Timber.d("ACTION: ${motionEvent.action}")
        return true
    }

    /**
     * Keeps the shake sound from restarting on every chained shake step.
     */
    private var isSoundPlaying = false

    /**
     * Stops the shake sound only in SHAKE mode and never mid-step. A release during a step is
     * handled when that step's callback finds isPressed false and calls this again.
     */
    private fun stopSounds() {
        if(gameMode == GameMode.SHAKE && !isRunningAnimation) {
            stopSound(R.raw.shake)
            isSoundPlaying = false
        }
    }

    /**
     * Each step scales the balloon up by another 0.35: 1.0 to 1.35, then 1.35 to 1.70, then 1.70
     * to 2.05. Once the count reaches 3, the next call skips the animation and ends the game,
     * whether it comes from the chain or from a later touch-down.
     */
    private fun doGrowAnimation() {
        if (animationInteration < MAX_GROW_ITERATIONS && !isRunningAnimation) {
            isRunningAnimation = true
            playSound(R.raw.game_balloon_grow, 0)

            val startScale = 1.0f + (animationInteration * 0.35f)
            val endScale = 1.0f + ((animationInteration + 1) * 0.35f)
            balloonIv.scaleAnimation(1000, startScale, endScale, OvershootInterpolator(5F)) {
                animationInteration++
                isRunningAnimation = false
                if (isPressed) {
                    doGrowAnimation()
                }
            }
        }

        // Moving the counter past 3 before stopGame makes this branch unreachable afterwards, so
        // the result is revealed only once.
        if (animationInteration == MAX_GROW_ITERATIONS) {
            animationInteration++
            stopGame()
        }
    }

    /**
     * Follows the same three-step rule as doGrowAnimation. The shake sound starts only when it is
     * not already playing, and stopSounds ends it once no step is running and the finger is up.
     */
    private fun doShakeAnimation() {
        if (animationInteration < MAX_GROW_ITERATIONS && !isRunningAnimation) {
            isRunningAnimation = true
            if(!isSoundPlaying) {
                playSound(R.raw.shake, 0)
                isSoundPlaying = true
            }

            mysteryBoxContainer.shakeAnimation(125, 0) {
                animationInteration++
                isRunningAnimation = false
                if (isPressed) {
                    doShakeAnimation()
                } else {
                    stopSounds()
                }
            }
        }

        if (animationInteration == MAX_GROW_ITERATIONS) {
            animationInteration++
            stopGame()
        }
    }

    /**
     * Cuts the mystery emitter's emission duration to zero and hides the balloon and the button.
     * It then branches on prize versus gold and on mode. A prize in GROW sprays sparks, and a
     * prize in SHAKE opens the box without gold. Gold in GROW pops from the container's centre,
     * and gold in SHAKE opens the box and pops it later. The gold amount falls back to 50 when
     * missing, and showPrize always runs last.
     */
    private fun stopGame() {
        mysteryEmitter?.setEmissionDuration(0)

        balloonIv.toGoneVisibility()
        pressAndHoldBtn.toGoneVisibility()

        if (gameMode == GameMode.GROW) {
            playSound(R.raw.game_pop_3, 0)
        }

        //PRIZE REWARD

        if (resultModel?.prizeInstance != null) {
            playSound(R.raw.game_win_chance, 0)
            if (gameMode == GameMode.GROW) {
                explodeAnimation()
            } else {
                openBoxAnimation(false)
            }
        } else {
            //GOLD REWARD
            if (gameMode == GameMode.GROW) {
                (resultModel?.voucher?.goldAmount ?: 50).let {goldAmount ->
                    popGold(goldAmount, Point(particleContainer.width / 2, particleContainer.height / 2), particleContainer)
                }
            } else {
                openBoxAnimation(true)
            }
        }

        showPrize()
    }

    /**
     * Prize covers are resized to fit 500 by 500 px, only ever scaled down, and centred. Without a
     * prize, the gold_prize drawable is shown. 500 ms after the fade-in ends, completeGame gets
     * the root view, and is skipped if the view is already gone.
     */
    private fun showPrize() {
        prizeImageIv.toVisibleVisibility()
        if (resultModel?.prizeInstance != null) {
            Picasso.get()
                    .load(resultModel?.prizeInstance?.prize?.cover)
                    .resize(500, 500)
                    .onlyScaleDown()
                    .centerInside()
                    .into(prizeImageIv)
        } else {
            (resultModel?.voucher?.goldAmount ?: 0).let {
                if(it >= 100) {
                    Picasso.get().load(R.drawable.gold_prize).into(prizeImageIv)
                } else {
                    Picasso.get().load(R.drawable.gold_prize).into(prizeImageIv)
                }
            }
        }

        prizeImageIv.fadeInAnimation(1500, 0, object :EndAnimationListener() {
            override fun onAnimationEnd(animation: Animator) {
                prizeImageIv.postDelayed({ view?.let { completeGame(resultModel, it as ViewGroup) } }, 500)
            }
        })
    }

    //--------------Spark ANIMATION
    private lateinit var sparkParticles: List<Bitmap>
    private var sparkEmitter: ConfettiManager? = null

    private fun explodeAnimation() {
        prepareSparkParticles()
        startEmitingSparkParticles()
    }

    /**
     * Fades the ribbon while the lid moves up and the base moves down by 80% of their own heights,
     * so a 200 px lid moves 160 px.
     */
    private fun openBoxAnimation(showGold: Boolean) {
        mysterBoxRibbonIv.fadeOutAnimation(100, 0, null)
        mysteryBoxTopIv.translateAnimation(1000, 0, Point(0,0), Point(0, (- (mysteryBoxTopIv.height) * 0.80).toInt()), null)
        mysteryBoxBottomIv.translateAnimation(1000, 0, Point(0,0), Point(0, ((mysteryBoxBottomIv.height) * 0.80).toInt()), null)

        if(showGold) {
            // Gold pops 700 ms after the box starts opening, from the centre of particleContainer.
            mysteryBoxTopIv.postDelayed({
                (resultModel?.voucher?.goldAmount ?: 50).let { goldAmount ->
                    popGold(goldAmount, Point(particleContainer.width / 2, particleContainer.height / 2), particleContainer)
                }
            } ,700)
        }

    }

    /**
     * Scales the one mystery_mark bitmap to three sizes taken from dimension resources. The cast
     * requires that drawable to be a BitmapDrawable.
     */
    private fun prepareMysteryParticlesImages() {
        val drawable = AppCompatResources.getDrawable(requireContext(), R.drawable.mystery_mark) as BitmapDrawable

        val smallParticleSize = resources.getDimensionPixelOffset(R.dimen.mystery_particle_small_size)
        val mediumParticleSize = resources.getDimensionPixelOffset(R.dimen.mystery_particle_medium_size)
        val largeParticleSize = resources.getDimensionPixelOffset(R.dimen.mystery_particle_large_size)



        mysteryParticles = arrayListOf(
                Bitmap.createScaledBitmap(drawable.bitmap, smallParticleSize, smallParticleSize, false),
                Bitmap.createScaledBitmap(drawable.bitmap, mediumParticleSize, mediumParticleSize, false),
                Bitmap.createScaledBitmap(drawable.bitmap, largeParticleSize, largeParticleSize, false))
    }

    /**
     * Each particle is a random one of the three sizes. The source sits at the container's
     * horizontal centre, one large particle size above its vertical centre. Particles live 7000
     * ms, and emission lasts Long.MAX_VALUE, so it continues until stopGame sets the duration to
     * zero or onDestroyView terminates the emitter.
     */
    fun startMysteryEmitter() {
        val generator = ConfettoGenerator {
            val randomMysteryMark = mysteryParticles[it.nextInt(mysteryParticles.size)]
            BitmapConfetto(randomMysteryMark)
        }

        val particleSpeed = resources.getDimensionPixelOffset(R.dimen.mystery_particle_speed)
        mysteryEmitter = ConfettiManager(requireContext(), generator,
                ConfettiSource(particleContainer.width / 2, particleContainer.height / 2 - resources.getDimensionPixelOffset(R.dimen.mystery_particle_large_size)),
                particleContainer)
                .setTTL(7000)
                .setEmissionDuration(Long.MAX_VALUE)
                .setEmissionRate(4f)
                .setVelocityX(0f, particleSpeed.toFloat())
                .setVelocityY(- particleSpeed / 2f, particleSpeed.toFloat() /4)
                .setInitialRotation(0, 90)
                .enableFadeOut { 1 - it }
                .animate()
    }

    /**
     * Five fire bitmaps, each scaled to three sizes, give 15 spark images.
     */
    private fun prepareSparkParticles() {
        val smallFireBitmap = AppCompatResources.getDrawable(requireContext(), R.drawable.fire_particle1) as BitmapDrawable
        val mediumFireBitmap = AppCompatResources.getDrawable(requireContext(), R.drawable.fire_particle2) as BitmapDrawable
        val largeFireBitmap = AppCompatResources.getDrawable(requireContext(), R.drawable.fire_particle3) as BitmapDrawable
        val extraLargeFireBitmap = AppCompatResources.getDrawable(requireContext(), R.drawable.fire_particle4) as BitmapDrawable
        val supperLargeFireBitmap = AppCompatResources.getDrawable(requireContext(), R.drawable.fire_particle5) as BitmapDrawable

        val firePixelsInList = arrayListOf<BitmapDrawable>(smallFireBitmap, mediumFireBitmap, largeFireBitmap, extraLargeFireBitmap, supperLargeFireBitmap)

        var tempFireList = arrayListOf<Bitmap>()

        val smallSize = resources.getDimensionPixelOffset(R.dimen.spark_particle_small_size)
        val mediumSize = resources.getDimensionPixelOffset(R.dimen.spark_particle_medium_size)
        val largeSize = resources.getDimensionPixelOffset(R.dimen.spark_particle_large_size)

        firePixelsInList.forEach {
            tempFireList.add(Bitmap.createScaledBitmap(it.bitmap, smallSize, smallSize, false))
            tempFireList.add(Bitmap.createScaledBitmap(it.bitmap, mediumSize, mediumSize, false))
            tempFireList.add(Bitmap.createScaledBitmap(it.bitmap, largeSize, largeSize, false))
        }

        sparkParticles = tempFireList
    }

    /**
     * Sparks start from the container's centre, shifted back by half the large size. They live
     * 1000 ms, are emitted for 1500 ms at rate 75 and are accelerated along Y by the speed
     * dimension.
     */
    private fun startEmitingSparkParticles() {
        val generator = ConfettoGenerator {
            val randomFireBitmap = sparkParticles[it.nextInt(sparkParticles.size)]
            BitmapConfetto(randomFireBitmap)
        }
        val largeSize = resources.getDimensionPixelOffset(R.dimen.spark_particle_large_size)

        val particleSpeed = resources.getDimensionPixelOffset(R.dimen.fire_particle_speed)

        sparkEmitter = ConfettiManager(requireContext(), generator,
                ConfettiSource(particleContainer.width / 2 - largeSize / 2, particleContainer.height / 2 - largeSize / 2),
                particleContainer)
                .setTTL(1000)
                .setEmissionDuration(1500)
                .setEmissionRate(75f)
                .setVelocityX(0f, particleSpeed.toFloat())
                .setVelocityY(0f, particleSpeed.toFloat())
                .setAccelerationY(particleSpeed.toFloat())
                .setInitialRotation(180, 180)
                .enableFadeOut { 1 - it }
                .animate()
    }

    /**
     * Cancels the button's animations, including the jump started in onCreateView, before the
     * fragment stops.
     */
    override fun onStop() {
        pressAndHoldBtn.cancelAllAnimation()
        super.onStop()
    }

    /**
     * Terminates the mystery emitter along with the view and drops the reference.
     */
    override fun onDestroyView() {
        mysteryEmitter?.terminate()
        mysteryEmitter = null
        super.onDestroyView()
    }

    companion object {

        @JvmStatic
        fun newInstance(resultModel: ResultModel) =
                MysteryGameFragment().apply {
                    arguments = Bundle().apply {
                        // Key equals ARG_RESULT_MODEL, and onCreate parses it back.
                        putString("argResultModel", Gson().toJson(resultModel))
                    }
                }
    }




}
