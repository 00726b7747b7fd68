/*
 * Runs the end of a game screen: it shows the server result as a prize, a gold reward or a plain
 * exit, then hands a result back to the hosting activity. onCreate prepares sounds, scaled gold
 * bitmaps and two view models. The subclass then calls completeGame with a container view. That
 * call marks the game complete on the server when it can, waits for the user account and
 * statistics, and then lets checkPrizesAndPoints choose a branch. Each branch plays a sound and a
 * confetti animation and then shows a dialog. The dialog's callbacks set the activity result and
 * finish, or open the level-up screen, whose answer comes back through onActivityResult. The steps
 * share state through resultModel, containerView, rainAnimation, shouldSeePrize and
 * isGoingToLevelUp.
 */
package com.talveno.android.feature.game

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Point
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.ViewGroup
import androidx.appcompat.content.res.AppCompatResources
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.github.jinatonic.confetti.ConfettiManager
import com.github.jinatonic.confetti.ConfettiSource
import com.github.jinatonic.confetti.ConfettoGenerator
import com.github.jinatonic.confetti.confetto.BitmapConfetto
import com.github.jinatonic.confetti.confetto.Confetto
import com.google.gson.Gson
import com.talveno.android.TalveNoApplication
import com.talveno.android.R
import com.talveno.android.data.LocalDataManager
import com.talveno.android.data.ViewModelFactory
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.ResultModel
import com.talveno.android.data.models.ResultType
import com.talveno.android.feature.common.UserViewModel
import com.talveno.android.feature.common.base.BaseFragment
import com.talveno.android.feature.customviews.ConfirmationDialogFragment
import com.talveno.android.feature.customviews.ConfirmationListener
import com.talveno.android.feature.customviews.DialogStyle
import com.talveno.android.feature.customviews.PointsConfirmationListener
import com.talveno.android.feature.customviews.PointsDialogFragment
import com.talveno.android.feature.customviews.PrizeConfirmationListener
import com.talveno.android.feature.customviews.PrizeDialogFragment
import com.talveno.android.feature.customviews.PrizeDialogStyle
import com.talveno.android.feature.game.levelup.LevelUpActivity
import com.talveno.android.utils.AnalyticsEvents
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.AnalyticsProperty
import com.talveno.android.utils.GameSoundManager
import com.talveno.android.utils.fadeOutAnimation
import java.util.Random
import javax.inject.Inject

abstract class BaseGameFragment : BaseFragment() {

    /**
     * Filled by the injection in onAttach, which runs before onCreate, so the factory is ready
     * when onCreate builds the view models.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    @Inject
    lateinit var localDataManager: LocalDataManager

    /**
     * Scoped to the activity, so other fragments of the same activity get the same instance and
     * the same user data.
     */
    lateinit var userViewModel: UserViewModel

    /**
     * Scoped to this fragment, unlike userViewModel.
     */
    lateinit var resultViewModel: ResultViewModel

    /**
     * Created in onCreate and released in onDestroy. Every sound call goes through a safe call, so
     * calls made before onCreate do nothing.
     */
    private var gameSoundManager: GameSoundManager? = null

    /**
     * Holds three copies of one drawable, scaled to the small, medium and large dimensions. The
     * confetti generators pick one at random for each particle.
     */
    private lateinit var goldParticles: List<Bitmap>

    /**
     * Read by checkPrizesAndPoints and trackGameEnd, not by completeGame's argument. If it is
     * null, or has neither a prize nor a voucher, the screen ends with RESULT_OK.
     */
    var resultModel: ResultModel? = null

    /**
     * Assigned by completeGame and read by checkPrizesAndPoints, so completeGame must run first or
     * the lateinit read throws.
     */
    private lateinit var containerView: ViewGroup

    /**
     * Holds the endless emitter started by winGold or winPrize, so a dialog's positive button and
     * onDestroy can stop it. popGold's short bursts are not kept here.
     */
    var rainAnimation: ConfettiManager? = null

    /**
     * Set when the prize dialog is confirmed. It adds "hasPrizeArg" to the result in winGold's
     * dismissal and in both onActivityResult branches.
     */
    var shouldSeePrize: Boolean = false

    /**
     * When true, winGold skips the fade-out and the gold rain, and shows its dialog after 250 ms
     * instead of 650 ms.
     */
    var shouldSkipGoldParticlesAnimation: Boolean = false

    /**
     * Used only as the QUICK_PLAY analytics property.
     */
    var isQuickGame: Boolean = false

    /**
     * Computed in winGold. It picks which level the points dialog shows and whether dismissing it
     * opens the level-up screen.
     */
    var isGoingToLevelUp: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The sound manager must exist before loadBasicSounds, because every load goes through it.
        gameSoundManager = GameSoundManager(requireContext())
        loadBasicSounds()
        prepareGoldParticlesImages()

        userViewModel = ViewModelProviders
                .of(requireActivity(), viewModelFactory)
                .get(UserViewModel::class.java)

        resultViewModel = ViewModelProviders
                .of(this, viewModelFactory)
                .get(ResultViewModel::class.java)

        // Starts the user request early. onResultGameComplete later waits on userAccount until it
        // stops loading.
        userViewModel.getUserWithBehavior(false)
        // Paired with the GAME event that trackGameEnd sends when the result is handled.
        trackGameStart()
    }

    override fun onDestroy() {
        // Stops any running rain emitter before the sounds are released and the view hierarchy is
        // torn down.
        rainAnimation?.terminate()
        gameSoundManager?.release()
        super.onDestroy()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast assumes the app's Application is a TalveNoApplication. Injecting here fills
        // viewModelFactory and localDataManager before onCreate.
        val application = requireActivity().application as TalveNoApplication
        application.appComponent.inject(this)
    }

    private fun prepareGoldParticlesImages() {
        // The cast throws if the drawable is not a BitmapDrawable. Passing false to
        // createScaledBitmap turns off filtering when scaling.
        val goldParticleDrawable = AppCompatResources.getDrawable(requireContext(), R.drawable.gold_particle) as BitmapDrawable

        val goldParticleImageSmall = resources.getDimensionPixelOffset(R.dimen.gold_particle_small_size)
        val goldParticleImageMedium = resources.getDimensionPixelOffset(R.dimen.gold_particle_medium_size)
        val goldParticleImageLarge = resources.getDimensionPixelOffset(R.dimen.gold_particle_large_size)

        goldParticles = arrayListOf(
                Bitmap.createScaledBitmap(goldParticleDrawable.bitmap,
                        goldParticleImageSmall, goldParticleImageSmall, false),
                Bitmap.createScaledBitmap(goldParticleDrawable.bitmap,
                        goldParticleImageMedium, goldParticleImageMedium, false),
                Bitmap.createScaledBitmap(goldParticleDrawable.bitmap,
                        goldParticleImageLarge, goldParticleImageLarge, false)
        )
    }

    /**
     * The public wrappers let subclasses load and play their own sounds. Each does nothing when
     * the sound manager is null.
     */
    fun loadSound(soundResId: Int) {
        gameSoundManager?.loadSound(soundResId)
    }

    fun playSound(soundResId: Int, loop: Int) {
        gameSoundManager?.playSound(soundResId, loop)
    }

    fun stopSound(soundResId: Int) {
        gameSoundManager?.stopSound(soundResId)
    }

    /**
     * Preloads the five emit levels that popGold picks from and the win and collect sounds used by
     * winGold and winPrize.
     */
    private fun loadBasicSounds() {
        gameSoundManager?.loadSound(R.raw.game_emit_gold_0)
        gameSoundManager?.loadSound(R.raw.game_emit_gold_1)
        gameSoundManager?.loadSound(R.raw.game_emit_gold_2)
        gameSoundManager?.loadSound(R.raw.game_emit_gold_3)
        gameSoundManager?.loadSound(R.raw.game_emit_gold_4)
        gameSoundManager?.loadSound(R.raw.game_win_gold)
        gameSoundManager?.loadSound(R.raw.get_gold)
        gameSoundManager?.loadSound(R.raw.game_win_prize)
        gameSoundManager?.loadSound(R.raw.get_prize)
    }

    /**
     * The argument only decides whether the server is called; the later choice of prize, gold or
     * exit reads the resultModel property.
     */
    fun completeGame(resultModel: ResultModel?, containerView: ViewGroup) {
        this.containerView = containerView

        // The server call needs a non-empty resultId and a game instance; anything else skips
        // straight to a success path.
        if (resultModel != null && resultModel.resultId?.isNotEmpty() == true && resultModel.gameInstance != null) {
            showLoading()
            // The !! cannot fail here, because the condition above has already checked resultId.
            val setGameCompleteLiveData = resultViewModel.setGameComplete(resultModel.resultId!!)
            // Observing with viewLifecycleOwner needs the fragment's view to exist, so
            // completeGame must be called after the view is created.
            setGameCompleteLiveData.observe(viewLifecycleOwner, Observer {
                onResultGameComplete(it)
            })
        } else {
            // A synthetic success with no data, so a game without a server result still reaches
            // checkPrizesAndPoints.
            onResultGameComplete(ApiResponse.successResponse(null))
        }
    }

    /**
     * On success it chains two observers: once userAccount reports it is no longer loading, it
     * observes the statistics, and a statistics emission triggers checkPrizesAndPoints. This order
     * ensures winGold can read both values.
     */
    private fun onResultGameComplete(apiResponse: ApiResponse<ResultModel>) {
        if (apiResponse.isSuccess) {
            userViewModel.userAccount.observe(viewLifecycleOwner, Observer {
                if (!it.isLoading) {
                    userViewModel.getUserStatistics()?.observe(viewLifecycleOwner, Observer {
                        checkPrizesAndPoints()
                    })
                }
            })
        } else {
            // On failure, an info dialog shows the server message; its OK button cancels and
            // closes the activity.
            val confirmationDialog = ConfirmationDialogFragment.newInstance(
                    null,
                    apiResponse.message,
                    getString(R.string.ok),
                    null,
                    null,
                    DialogStyle.INFO
            )
            confirmationDialog.confirmationListener = object : ConfirmationListener {
                override fun onPositiveClick() {
                    activity?.setResult(Activity.RESULT_CANCELED)
                    activity?.finish()
                }

                override fun onNegativeClick() {
                    // Do Nothing
                }
            }
            // commitAllowingStateLoss lets the dialog be added even if the host's state has
            // already been saved.
            childFragmentManager.beginTransaction().add(confirmationDialog, null).commitAllowingStateLoss()
        }
    }

    /**
     * Branches take precedence in order: a prize wins over a voucher, and with neither the
     * activity finishes with RESULT_OK. trackGameEnd runs after whichever branch is taken.
     */
    internal fun checkPrizesAndPoints() {
        hideLoading()
        if (resultModel?.prizeInstance != null) {
            // The !! throws if the prize or its cover is null.
            val imageUrl = resultModel?.prizeInstance?.prize?.cover!!
            val userValue = resultModel?.prizeInstance?.userValue ?: ""
            val prizeName = resultModel?.prizeInstance?.prize?.name!!
            // For example, a userValue of "50" and a prize named "Voucher" give "$50 Voucher". A
            // missing userValue gives "$ Voucher".
            val prizeUserName = "$" + userValue + " " + prizeName
            winPrize(imageUrl, prizeUserName, containerView)
        } else if (resultModel?.voucher != null) {
            val goldAmount = resultModel?.voucher?.goldAmount!!
            winGold(goldAmount, containerView)
        } else {
            activity?.setResult(Activity.RESULT_OK)
            activity?.finish()
        }
        trackGameEnd()
    }

    /**
     * An amount of zero or less does nothing: no sound and no particles.
     */
    fun popGold(amount: Int, emitPoint: Point, containerView: ViewGroup) {
        if (amount > 0) {
            // Integer division picks the sound. For example, 25 gives level 2 and
            // game_emit_gold_2, 7 gives level 0, and any amount of 40 or more falls to
            // game_emit_gold_4.
            val amountSoundLevel = amount / 10
            playSound(when (amountSoundLevel) {
                0 -> R.raw.game_emit_gold_0
                1 -> R.raw.game_emit_gold_1
                2 -> R.raw.game_emit_gold_2
                3 -> R.raw.game_emit_gold_3
                else -> R.raw.game_emit_gold_4
            }, 0)

            val generator = object : ConfettoGenerator {
                override fun generateConfetto(random: Random): Confetto? {
                    val randBitmap = goldParticles[random.nextInt(goldParticles.size)]
                    return BitmapConfetto(randBitmap)
                }
            }

            // The emission area is a rectangle of ±10% of the container width and ±5% of its
            // height around emitPoint. For a 1000×2000 container and a point at (500,800), that is
            // x 400–600 and y 700–900.
            val pointHorizontalMargin = containerView.width * 0.1
            val pointVerticalMargin = containerView.height * 0.05
            val source = ConfettiSource((emitPoint.x - pointHorizontalMargin).toInt(),
                    (emitPoint.y - pointVerticalMargin).toInt(),
                    (emitPoint.x + pointHorizontalMargin).toInt(),
                    (emitPoint.y + pointVerticalMargin).toInt())

            // Resources need an attached context, so a detached fragment still plays the sound but
            // shows no particles.
            if (context != null) {
                val maxXSpeed = resources.getDimensionPixelOffset(R.dimen.gold_particle_max_x_speed)
                val maxYSpeed = resources.getDimensionPixelOffset(R.dimen.gold_particle_max_y_speed)
                val yGravity = resources.getDimensionPixelOffset(R.dimen.gold_particle_gravity)

                // The burst emits at `amount` particles per second for one second, and each
                // particle lives three seconds. The manager is not stored, so it ends on its own.
                ConfettiManager(requireContext(), generator, source, containerView)
                        .setEmissionDuration(1000L)
                        .setTTL(3000L)
                        .setEmissionRate(amount.toFloat())
                        .setVelocityX(0f, maxXSpeed.toFloat())
                        .setVelocityY(-maxYSpeed.toFloat(), (maxYSpeed.toFloat() * 0.3).toFloat())
                        .setAccelerationY(yGravity.toFloat())
                        .setRotationalVelocity(180f, 180f)
                        .animate()
            }
        }
    }

    /**
     * Shows the gold reward: sound, optional fade-out and gold rain, then the points dialog after
     * a short delay. Its callbacks decide between the level-up screen and finishing.
     */
    fun winGold(goldAmount: Int, viewContainer: ViewGroup) {
        val userAccount = userViewModel.userAccount.value?.data
        val userStats = userViewModel.getUserStatistics()?.value?.data

        // The value is true unless the level is exactly 1 or the level is marked seen. Missing
        // statistics also give true, because null != 1 and null != true; dismissal still finishes
        // then, because it also needs userLevel.
        isGoingToLevelUp = userStats?.userLevel?.level?.level != 1 && userStats?.userLevel?.seen != true

        // When going to level up, the dialog shows the current userLevel level; otherwise it shows
        // nextLevel. Without the account or the statistics it shows the gold with 0 received and
        // no level.
        val dialogFragment = if (userAccount != null && userStats != null) {
            if (isGoingToLevelUp) {
                PointsDialogFragment.newInstance(goldAmount, userAccount.goldReceived,
                        userStats.userLevel?.level)
            } else {
                PointsDialogFragment.newInstance(goldAmount, userAccount.goldReceived,
                        userStats.nextLevel)
            }
        } else {
            PointsDialogFragment.newInstance(goldAmount, 0, null)
        }

        dialogFragment.confirmationListener = object : PointsConfirmationListener {
            override fun onPositiveClick() {
                // Confirming stops the gold rain and plays the collect sound. Closing the screen
                // is left to onDialogDismissed.
                rainAnimation?.terminate()
                gameSoundManager?.playSound(R.raw.get_gold, 0)
            }

            override fun onDialogDismissed() {
                if (isGoingToLevelUp && userStats?.userLevel != null) {
                    val levelUpIntent = Intent(context, LevelUpActivity::class.java)
                    // The level object is sent as JSON under "argLevelUp", and its answer comes
                    // back to onActivityResult as request 931.
                    levelUpIntent.putExtra("argLevelUp", Gson().toJson(userStats.userLevel))
                    startActivityForResult(levelUpIntent, 931)
                } else {
                    val intent = Intent()
                    // A prize confirmed earlier in this screen is reported to the caller through
                    // "hasPrizeArg".
                    if (shouldSeePrize) {
                        intent.putExtra("hasPrizeArg", true)
                    }
                    activity?.setResult(Activity.RESULT_OK, intent)
                    activity?.finish()
                }
            }
        }

        gameSoundManager?.playSound(R.raw.game_win_gold, 0)

        if (!shouldSkipGoldParticlesAnimation) {
            // Fades every child of the container over 700 ms so the rain and dialog stand alone.
            for (i in 0 until viewContainer.childCount) {
                viewContainer.getChildAt(i).fadeOutAnimation(700L, 0L, null)
            }

            val generator = object : ConfettoGenerator {
                override fun generateConfetto(random: Random): Confetto? {
                    val randBitmap = goldParticles[random.nextInt(goldParticles.size)]
                    return BitmapConfetto(randBitmap)
                }
            }

            // The tallest particle bitmap sets how far above the top edge the emission line sits.
            // With heights 12, 18 and 24, the particles start at y = -24 and fall into view.
            var itemsMaxHeight = 0
            goldParticles.forEach {
                if (itemsMaxHeight < it.height) {
                    itemsMaxHeight = it.height
                }
            }
            val source = ConfettiSource(0, -itemsMaxHeight, viewContainer.width, -itemsMaxHeight)

            if (context != null) {
                val maxXSpeed = resources.getDimensionPixelOffset(R.dimen.gold_particle_rain_x_speed)
                val maxYSpeed = resources.getDimensionPixelOffset(R.dimen.gold_particle_rain_y_speed)
                val yGravity = resources.getDimensionPixelOffset(R.dimen.gold_particle_rain_gravity)

                // Emits indefinitely at 17 per second. It stops when terminate() is called from
                // the dialog's positive button or in onDestroy.
                rainAnimation = ConfettiManager(requireContext(), generator, source, viewContainer)
                        .setNumInitialCount(0)
                        .setEmissionDuration(Long.MAX_VALUE)
                        .setEmissionRate(17f)
                        .setVelocityX(0f, maxXSpeed.toFloat())
                        .setVelocityY(maxYSpeed.toFloat(), maxYSpeed.toFloat() * 0.5.toFloat())
                        .setAccelerationY(yGravity.toFloat())
                        .setInitialRotation(180, 180)
                        .setRotationalVelocity(180f, 180f)
                        .animate()
            }
        }

        // The dialog is added after the fade has mostly run. The isAdded check avoids a
        // transaction if the fragment was removed during the delay.
        viewContainer.postDelayed({
            if (isAdded) {
                childFragmentManager.beginTransaction().add(dialogFragment, null).commitAllowingStateLoss()
            }
        }, if (shouldSkipGoldParticlesAnimation) 250 else 650)
    }

    /**
     * Builds a gold dialog with the whole title bold. Below 100 gold it uses the GOLD style,
     * otherwise GOLD_POT. Dismissal always finishes the activity with RESULT_OK.
     */
    private fun prepareWinGoldDialog(goldAmount: Int): PrizeDialogFragment {
        val title = SpannableStringBuilder(getString(R.string.you_won_gold, goldAmount.toString()))
        title.setSpan(StyleSpan(Typeface.BOLD), 0, title.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

        val prizeDialog = if (goldAmount < 100) {
            PrizeDialogFragment.newInstance(title, null, null, R.drawable.gold_prize,
                    getString(R.string.get_points), null,
                    SpannableStringBuilder(
                            getString(R.string.check_your_balance_rewards_tab)
                    ),
                    PrizeDialogStyle.GOLD)
        } else {
            PrizeDialogFragment.newInstance(title, null, null, R.drawable.gold_prize,
                    getString(R.string.get_points), null,
                    SpannableStringBuilder(
                            getString(R.string.check_your_balance_rewards_tab)
                    ),
                    PrizeDialogStyle.GOLD_POT)
        }

        prizeDialog.confirmationListener = object : PrizeConfirmationListener {
            override fun onPositiveClick() {
                rainAnimation?.terminate()
                gameSoundManager?.playSound(R.raw.get_gold, 0)
            }

            override fun onNegativeClick() {
                // Do nothing
            }

            override fun onDialogDismissed() {
                activity?.setResult(Activity.RESULT_OK)
                activity?.finish()
            }
        }

        return prizeDialog
    }

    /**
     * Shows the prize win: it builds the dialog first, plays the win sound, fades the container's
     * children, starts a reward-particle fountain, and adds the dialog after one second.
     */
    private fun winPrize(prizeImageUrl: String, prizeUserName: String, viewContainer: ViewGroup) {
        val prizeDialog = prepareWinPrizeDialog(prizeImageUrl, prizeUserName)
        gameSoundManager?.playSound(R.raw.game_win_prize, 0)

        for (i in 0 until viewContainer.childCount) {
            viewContainer.getChildAt(i).fadeOutAnimation(700L, 0L, null)
        }

        // Without a context no fountain starts, and rainAnimation keeps whatever it held before.
        if (context != null) {
            val rewardParticleDrawable = AppCompatResources.getDrawable(requireContext(), R.drawable.reward) as BitmapDrawable
            val rewardParticleSize = resources.getDimensionPixelOffset(R.dimen.reward_particle_large_size)
            val rewardParticle = Bitmap.createScaledBitmap(rewardParticleDrawable.bitmap, rewardParticleSize, rewardParticleSize, false)

            val generator = object : ConfettoGenerator {
                override fun generateConfetto(random: Random): Confetto? {
                    return BitmapConfetto(rewardParticle)
                }
            }

            // A single point at the container's center, so every reward particle starts there.
            val source = ConfettiSource(viewContainer.width / 2, viewContainer.height / 2)

            val maxSpeed = resources.getDimensionPixelOffset(R.dimen.reward_particle_speed)
            // The fountain emits 4 particles per second with no end, each living 7 seconds, until
            // the dialog's positive button or onDestroy terminates it.
            rainAnimation = ConfettiManager(requireContext(), generator, source, viewContainer)
                    .setTTL(7000L)
                    .setEmissionDuration(Long.MAX_VALUE)
                    .setEmissionRate(4f)
                    .setVelocityX(0f, maxSpeed.toFloat())
                    .setVelocityY(0f, maxSpeed.toFloat())
                    .setInitialRotation(180, 180)
                    .enableFadeOut {
                        // The fade interpolator returns 1 minus its input.
                        1 - it
                    }
                    .animate()
        }

        viewContainer.postDelayed({
            if (isAdded) {
                childFragmentManager.beginTransaction().add(prizeDialog, null).commitAllowingStateLoss()
            }
        }, 1000)
    }

    /**
     * The title is the you_winner text followed by the user's first name, or the fallback string
     * when no user data is loaded. The bold span runs from where indexOf first finds the name to
     * the end.
     */
    private fun prepareWinPrizeDialog(prizeImageUrl: String, prizeUserName: String): PrizeDialogFragment {
        val title = SpannableStringBuilder(getString(R.string.you_winner))
        val userName = userViewModel.getUserWithBehavior(false)?.value?.data?.firstName
                ?: getString(R.string.perx_user)
        title.append(userName)
        title.setSpan(StyleSpan(Typeface.BOLD), title.indexOf(userName), title.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

        // The description reads "<you_have_been> <rewarded>" then, on a new line, the prize label.
        // "rewarded" is bold, and the prize label is bold at 1.5 times the size.
        val description = SpannableStringBuilder(
                getString(R.string.you_have_been) + " "
        )
        val rewarded = getString(R.string.rewarded)
        description.append(rewarded)
        description.setSpan(StyleSpan(Typeface.BOLD), description.indexOf(rewarded),
                description.indexOf(rewarded) + rewarded.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        description.append("\n" + prizeUserName)
        description.setSpan(RelativeSizeSpan(1.5f), description.indexOf(prizeUserName),
                description.indexOf(prizeUserName) + prizeUserName.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        description.setSpan(StyleSpan(Typeface.BOLD), description.indexOf(prizeUserName),
                description.indexOf(prizeUserName) + prizeUserName.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)

        val prizeDialog = PrizeDialogFragment.newInstance(title, description,
                prizeImageUrl, null, getString(R.string.ok), null, null,
                PrizeDialogStyle.PRIZE_WIN)

        prizeDialog.confirmationListener = object : PrizeConfirmationListener {
            // Confirming stops the fountain, marks shouldSeePrize, and sets RESULT_OK with
            // "hasPrizeArg". Only dismissal finishes the activity, so the last button's result is
            // the one delivered.
            override fun onPositiveClick() {
                rainAnimation?.terminate()
                gameSoundManager?.playSound(R.raw.get_prize, 0)
                shouldSeePrize = true
                val intent = Intent()
                intent.putExtra("hasPrizeArg", true)
                activity?.setResult(Activity.RESULT_OK, intent)
            }

            // The negative choice sets RESULT_OK without the prize extra.
            override fun onNegativeClick() {
                activity?.setResult(Activity.RESULT_OK)
            }

            override fun onDialogDismissed() {
                activity?.finish()
            }
        }

        return prizeDialog
    }

    private fun trackGameStart() {
        AnalyticsHelper.trackEventTime(AnalyticsEvents.GAME)
    }

    /**
     * Null fields fall back to "", 0 or ResultType.BASIC, so the map never holds nulls.
     * GAME_RESULT is true only when a prize was won, and PRACTICE is always false.
     */
    private fun trackGameEnd() {
        val analyticsParams = hashMapOf(
                AnalyticsProperty.RESULT_ID to (resultModel?.resultId ?: ""),
                AnalyticsProperty.RESULT_TYPE to (resultModel?.type ?: ResultType.BASIC),
                AnalyticsProperty.GAME_ID to (resultModel?.gameInstance?.gameId ?: ""),
                AnalyticsProperty.GAME_INSTANCE_ID to (resultModel?.gameInstance?.gameInstanceId
                        ?: ""),
                AnalyticsProperty.GAME_TYPE to (resultModel?.gameInstance?.game?.name?.name ?: ""),
                AnalyticsProperty.GAME_THEME_ID to (resultModel?.gameInstance?.themeId ?: 0),
                AnalyticsProperty.GAME_THEME to (resultModel?.gameInstance?.theme?.name ?: ""),
                AnalyticsProperty.GAME_TITLE to (resultModel?.gameInstance?.game?.name?.name ?: ""),
                AnalyticsProperty.PRIZE_ID to (resultModel?.prizeInstance?.prize?.prizeId ?: ""),
                AnalyticsProperty.PRIZE_TITLE to (resultModel?.prizeInstance?.prize?.name ?: ""),
                AnalyticsProperty.GOLD_WON to (resultModel?.voucher?.goldAmount ?: 0),
                AnalyticsProperty.GAME_RESULT to (resultModel?.prizeInstance != null),
                AnalyticsProperty.QUICK_PLAY to isQuickGame,
                AnalyticsProperty.PRACTICE to false
        )

        AnalyticsHelper.trackEvent(AnalyticsEvents.GAME, analyticsParams)
        // A prize win also sends WIN_PRIZE with the same properties.
        if (resultModel?.prizeInstance != null) {
            AnalyticsHelper.trackEvent(AnalyticsEvents.WIN_PRIZE, analyticsParams)
        }
    }

    /**
     * Both handled request codes ignore resultCode and pass data back to the caller, adding
     * "hasPrizeArg" when a prize was confirmed here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // 311 is the follow-up game started from the 931 branch; its data is forwarded as this
            // activity's result.
            311 -> {
                if (shouldSeePrize && data != null) {
                    data.putExtra("hasPrizeArg", true)
                }
                activity?.setResult(Activity.RESULT_OK, data)
                activity?.finish()
            }
            931 -> {
                // A level-up result that carries "argLevelResultId" opens a new GameActivity for
                // that result. Otherwise the level-up data is passed straight through and the
                // activity finishes.
                if (data != null && data.hasExtra("argLevelResultId")) {
                    val intent = Intent(activity, GameActivity::class.java)
                    intent.putExtra("argResultId",
                            data.getStringExtra("argLevelResultId"))
                    startActivityForResult(intent, 311)
                } else {
                    if (shouldSeePrize && data != null) {
                        data.putExtra("hasPrizeArg", true)
                    }
                    activity?.setResult(Activity.RESULT_OK, data)
                    activity?.finish()
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

}
