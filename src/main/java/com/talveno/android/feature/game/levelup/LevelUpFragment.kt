/*
 * Plays the level-up celebration for one UserLevelModel and returns the user's next destination.
 * onAttach injects the factory, and onCreate parses the level JSON and fetches two activity-scoped
 * view models. In onCreateView, every user emission binds the views, snaps them into their
 * starting pose and rebuilds the chained animation. onStart marks the level as seen and starts the
 * animation after 300 ms, or leaves a pending flag for the observer if the animation is not built
 * yet. The action button writes extras into a result intent and finishes the activity; when a
 * reward was won, it waits for the seen response first.
 */
package com.talveno.android.feature.game.levelup

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.OvershootInterpolator
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.github.florent37.expectanim.ExpectAnim
import com.github.florent37.expectanim.core.Expectations
import com.github.florent37.expectanim.core.rotation.RotationFlipExpectationValue
import com.google.gson.Gson
import com.talveno.android.TalveNoApplication
import com.talveno.android.R
import com.talveno.android.data.ViewModelFactory
import com.talveno.android.data.models.LevelUpType
import com.talveno.android.data.models.UserBehaviorType
import com.talveno.android.data.models.UserLevelModel
import com.talveno.android.feature.common.UserViewModel
import com.talveno.android.feature.common.base.BaseFragment
import com.talveno.android.feature.rewards.mylevel.LevelViewModel
import com.talveno.android.utils.AnalyticsEvents
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.GameSoundManager
import com.talveno.android.utils.fadeOutAnimation
import com.talveno.android.utils.rotateAnimation
import com.talveno.android.utils.toGoneVisibility
import com.skyfishjy.library.RippleBackground
import com.squareup.picasso.Picasso
import javax.inject.Inject

/**
 * Same value as the literal key used by newInstance and onCreate.
 */
private const val ARG_USER_LEVEL_JSON = "argUserLevelJson"

class LevelUpFragment : BaseFragment() {

    /**
     * Set by the injection in onAttach, which runs before onCreate reads it.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelFactory
    /**
     * Both view models are fetched with requireActivity() as owner, so they are shared with
     * anything else in the host activity that asks the same factory for them.
     */
    lateinit var levelViewModel: LevelViewModel
    lateinit var userViewModel: UserViewModel

    /**
     * Rebuilt by setupAnimation on every user emission and null until the first one; onStart's
     * delayed check tests exactly that null.
     */
    private var allAnimations: ExpectAnim? = null
    /**
     * Makes onStart register the seen observer and the delayed start only once per fragment
     * instance, not again on each return to the foreground.
     */
    private var animationStarted = false
    /**
     * Set when onStart's 300 ms check finds no animation yet. The user observer then clears it and
     * starts the animation it has just built.
     */
    private var animationStartPending = false
    private var levelIv: ImageView? = null
    private var goldRipple: RippleBackground? = null
    private var pinkRipple: RippleBackground? = null
    private var backgroundView: View? = null
    private var bottomContainer: LinearLayout? = null
    private var topContainer: View? = null
    private var levelLabel: TextView? = null
    private var topLabel: TextView? = null
    private var sunBeamIv: ImageView? = null
    private var inspirationalPhraseTv: TextView? = null
    private var mainMessageTv: TextView? = null
    private var actionBtn: Button? = null
    private var gameSoundManager: GameSoundManager? = null

    /**
     * Assigned in onCreate from the arguments and read by nearly every method below, so the
     * fragment depends on being created through newInstance.
     */
    private lateinit var userLevel: UserLevelModel

    companion object {

        @JvmStatic
        fun newInstance(userLevelJson: String) =

                LevelUpFragment().apply {
                    arguments = Bundle().apply {
                        // Key equals ARG_USER_LEVEL_JSON.
                        putString("argUserLevelJson", userLevelJson)
                    }
                }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            val userLevelJson = it.getString("argUserLevelJson")
            // userLevel.level supplies the number, images, phrase and levelUpType used throughout
            // the rest of the fragment.
            userLevel = Gson().fromJson(userLevelJson, UserLevelModel::class.java)
        }

        this.levelViewModel = ViewModelProviders.of(requireActivity(), viewModelFactory).get(LevelViewModel::class.java)
        this.userViewModel = ViewModelProviders.of(requireActivity(), viewModelFactory).get(UserViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val rootView = inflater.inflate(R.layout.fragment_level_up, container, false)

        val context = requireContext()
        // One sound manager per view. The three clips are loaded here, before any animation
        // listener plays them.
        this.gameSoundManager = GameSoundManager(context)
        loadSounds()

        // Observed with the view lifecycle, so it stops with the view. Each emission reruns
        // setupViews and setupAnimation, and setNow in setupAnimation puts the views back into
        // their starting pose.
        this.userViewModel.getUserWithBehavior()?.observe(viewLifecycleOwner) {
            setupViews(rootView)
            setupAnimation()
            // Reached when onStart's timer fired before any emission. Starting here covers that
            // case, and clearing the flag keeps later emissions from starting the animation again.
            if (animationStartPending) {
                animationStartPending = false
                allAnimations?.start()
            }
        }


        return rootView
    }

    private fun setupViews(rootView: View?) {
        this.levelIv = rootView?.findViewById(R.id.levelIv)
        this.goldRipple = rootView?.findViewById(R.id.goldRipple)
        this.pinkRipple = rootView?.findViewById(R.id.pinkRipple)
        this.backgroundView = rootView?.findViewById(R.id.backgroundView)
        this.bottomContainer = rootView?.findViewById(R.id.bottomContainer)
        this.topContainer = rootView?.findViewById(R.id.topContainer)
        this.topLabel = rootView?.findViewById(R.id.topLabel)
        this.levelLabel = rootView?.findViewById(R.id.levelLabel)
        this.sunBeamIv = rootView?.findViewById(R.id.sunBeamIv)
        this.inspirationalPhraseTv = rootView?.findViewById(R.id.inspirationalPhraseTv)
        this.mainMessageTv = rootView?.findViewById(R.id.mainMessageTv)
        this.actionBtn = rootView?.findViewById(R.id.actionBtn)

        // Preloading image
        userLevel.level.whiteImage?.let { imageUrl ->
            Picasso.get().load(imageUrl).fetch()
        }

        // Label is the string for R.string.level, a space, then the number; level 4 gives that
        // string followed by " 4".
        this.levelLabel?.text = "${getString(R.string.level)} ${userLevel.level.level}"
        this.inspirationalPhraseTv?.text = userLevel.level.levelUpPhrase


        val userWithBehavior = this.userViewModel.getUserWithBehavior()
        // Free users get no main message. The NEW_PRIZES branch below checks the same flag to
        // choose its button label.
        val isFreeUser = userWithBehavior?.value?.data?.isFreeUser == true
        if (isFreeUser) {
            this.mainMessageTv?.toGoneVisibility()
        }

        // Picks the button label and main message from levelUpType. onActionBtnClick branches on
        // the same value to choose the result extra.
        when(userLevel.level.levelUpType) {
            LevelUpType.NEW_DENOMINATIONS -> {
                this.actionBtn?.text = this.getString(R.string.go_to_my_level)
                this.mainMessageTv?.text = getString(R.string.new_rewards_denominations, userLevel.level.voucherThreshold.toString())
            }
            LevelUpType.NEW_PRIZES -> {
                this.actionBtn?.text = if (this.userViewModel.getUserWithBehavior()?.value?.data?.isFreeUser == true) {
                    this.getString(R.string.go_to_my_level)
                } else {
                    this.getString(R.string.go_to_my_hearts)
                }
                this.mainMessageTv?.text = getString(R.string.level_up_new_retailers)
            }
            LevelUpType.WON_REWARD -> {
                this.actionBtn?.text = this.getString(R.string.collect_reward)
                this.mainMessageTv?.text = getString(R.string.level_up_won_reward)
            }
            LevelUpType.NONE -> {
                // Within NONE, level 9 gets the My Level label and a keep-completing-tasks
                // message. Every other level gets an uppercased OK and the max-level message.
                if (userLevel.level.level == 9) {
                    this.actionBtn?.text = this.getString(R.string.go_to_my_level)
                    this.mainMessageTv?.text = this.getString(R.string.keep_completing_tasks_to_earn_rewards)
                } else {
                    this.actionBtn?.text = getString(R.string.ok).uppercase()
                    this.mainMessageTv?.text = getString(R.string.level_up_max_level)
                }
            }
        }

        this.actionBtn?.setOnClickListener {
            this.onActionBtnClick()
        }

        // Odd levels get the dark pink background and red sun beam, even levels gold; level 3 is
        // pink and level 4 gold. The flip phase's end listener uses the same parity to choose its
        // ripple.
        if (userLevel.level.level % 2 == 1) {
            this.backgroundView?.setBackgroundResource(R.color.darkPink)
            Picasso.get().load(R.drawable.red_sun_beam).into(this.sunBeamIv)
        } else {
            this.backgroundView?.setBackgroundResource(R.color.gold)
            Picasso.get().load(R.drawable.gold_sun_beam).into(this.sunBeamIv)
        }

        // Runs after the when, so it overrides whatever the when chose. A user without
        // canWinPrizes always sees the My Level label and no main message.
        val canWinPrizes = this.userViewModel.getUserWithBehavior()?.value?.data?.hasBehavior(UserBehaviorType.canWinPrizes) == true
        if (!canWinPrizes) {
            this.actionBtn?.text = getString(R.string.go_to_my_level)
            this.mainMessageTv?.toGoneVisibility()
        }
    }

    /**
     * Builds the activity result from levelUpType, using the same key strings as
     * ARG_SHOULD_GO_TO_MY_LEVEL, ARG_SHOULD_GO_TO_MY_HEARTS and ARG_LEVEL_RESULT_ID. For
     * WON_REWARD, if the seen LiveData has no value yet, it shows loading and returns without
     * finishing. The observer registered in onStart then calls onLevelSeen, which runs this method
     * again.
     */
    private fun onActionBtnClick() {

        AnalyticsHelper.trackEvent(AnalyticsEvents.LEVEL_UP_OK)

        val intent = Intent()
        when(this.userLevel.level.levelUpType) {
            LevelUpType.NEW_DENOMINATIONS -> {
                intent.putExtra("argShouldGoToMyLevel", true)
            }
            LevelUpType.NEW_PRIZES -> {
                val isFreeUser = this.userViewModel.getUserWithBehavior()?.value?.data?.isFreeUser == true
                if (isFreeUser) {
                    intent.putExtra("argShouldGoToMyLevel", true)
                } else {
                    intent.putExtra("argShouldGoToMyHearts", true)
                }
            }
            LevelUpType.WON_REWARD -> {
                // Only the current value is read here; nothing is observed.
                val seenResponse = this.levelViewModel.markUserLevelAsSeen(userLevel)?.value

                if (seenResponse == null) {
                    // Not yet marked as seen. Wait for server response
                    this.showLoading()
                    return
                } else {
                    // The result id is added only when the response data carries one. Without it,
                    // the activity still finishes with RESULT_OK but has no id extra.
                    this.levelViewModel.markUserLevelAsSeen(userLevel)?.value?.data?.resultId?.let { resultId ->
                        intent.putExtra("argLevelResultId", resultId)
                    }
                }
            }
            LevelUpType.NONE -> {
                // Generic Ok Button
            }

        }

        // Every branch that reaches this point ends the activity with RESULT_OK, including NONE
        // with an empty intent.
        this.activity?.setResult(Activity.RESULT_OK, intent)
        this.activity?.finish()

    }

    /**
     * Injection runs here, before onCreate, so viewModelFactory is ready when the view models are
     * fetched.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        (requireActivity().application as TalveNoApplication).appComponent.inject(this)
    }

    override fun onStart() {
        super.onStart()

        if (!animationStarted) {
            animationStarted = true
            // Observed with the fragment as owner rather than its view, so it stays active until
            // the fragment is destroyed. Every emission goes to onLevelSeen.
            this.levelViewModel.markUserLevelAsSeen(userLevel)?.observe(this) {
                this.onLevelSeen()
            }

            // allAnimations is only set after the user observer has run. If it is still null after
            // 300 ms, the start is left to the user observer.
            this.view?.postDelayed({
                if (allAnimations == null) {
                    animationStartPending = true
                }
                allAnimations?.start()
            }, 300)
        }

    }

    private fun onLevelSeen() {
        // A showing progress dialog means a WON_REWARD click is waiting for this response, so the
        // click is replayed. Otherwise the emission is ignored, and leaving stays up to the user.
        if (this.progressDialog?.isShowing == true) {
            this.onActionBtnClick()
        }
    }

    /**
     * The first ExpectAnim is applied at once with setNow. It scales the icon to 75%, aligns it to
     * topContainer's bottom with a -48 dp margin and makes it invisible, pushes the bottom
     * container off the bottom and pushes both labels off the top. ExpectAnim.concat then plays
     * six phases in order, lasting 600, 800, 600, 750, 1000 and 400 ms, or 4150 ms in total.
     */
    private fun setupAnimation() {
        ExpectAnim()
            .expect(this.levelIv)
            .toBe(
                Expectations.scale(0.75f, 0.75f),
                Expectations.alignBottom(this.topContainer).withMarginDp(-48f),
                Expectations.invisible()
            )
            .expect(this.bottomContainer).toBe(Expectations.outOfScreen(Gravity.BOTTOM))
            .expect(this.topLabel).toBe(Expectations.outOfScreen(Gravity.TOP))
            .expect(this.levelLabel).toBe(Expectations.outOfScreen(Gravity.TOP))
            .toAnimation()
            .setNow()

        // Only stored here. onStart's timer or the user observer starts it.
        this.allAnimations = ExpectAnim.concat(
            // ENTER
            ExpectAnim()
                .expect(this.levelIv)
                .toBe(
                    Expectations.atItsOriginalPosition(),
                    Expectations.visible()
                )
                .toAnimation()
                .setDuration(600),
            ExpectAnim()
                .expect(this.levelIv)
                .toBe(
                    RotationFlipExpectationValue(0f, 360f),
                    Expectations.withCameraDistance(2000f)
                )
                .toAnimation()
                .setDuration(800)
                .addStartListener {
                    this.gameSoundManager?.playSound(R.raw.flip, 1)
                }
                .addEndListener {
                    // Same parity rule as the background colour in setupViews, so the ripple
                    // matches it.
                    if (userLevel.level.level % 2 == 1) {
                        this.pinkRipple?.startRippleAnimation()
                    } else {
                        this.goldRipple?.startRippleAnimation()
                    }
                },
            // TO 2ND AVATAR
            ExpectAnim()
                .expect(this.levelIv)
                .toBe(Expectations.scale(0.15f, 0.15f))
                .toAnimation()
                .setDuration(600)
                .addEndListener {
                    // Swaps in the white image while the icon is at 15% scale, before the
                    // bounce-out phase grows it back. The fetch in setupViews has already
                    // requested this URL through Picasso.
                    userLevel.level.whiteImage?.let { imageUrl ->
                        Picasso.get().load(imageUrl).into(this.levelIv)
                    }
                    this.sunBeamIv?.let { sunBeamIv ->
                        sunBeamIv.rotateAnimation(0f, 360f, 6000, 0, null, null)
                    }
                },
            // BOUNCE OUT avatar
            ExpectAnim()
                .expect(this.levelIv)
                .toBe(Expectations.atItsOriginalScale())
                .toAnimation()
                .setInterpolator(OvershootInterpolator())
                .setDuration(750)
                .addStartListener {
                    this.gameSoundManager?.playSound(R.raw.levelup, 0)
                }
                .addEndListener {
                    // Both ripples are stopped because only one of them was started, chosen by
                    // parity.
                    this.pinkRipple?.stopRippleAnimation()
                    this.goldRipple?.stopRippleAnimation()
                },
            // SHOW UI REMAINING ELEMENTS
            ExpectAnim()
                .expect(this.backgroundView)
                .toBe(Expectations.visible())
                .expect(this.sunBeamIv)
                .toBe(Expectations.visible())
                .toAnimation()
                .setDuration(1000)
                .addEndListener {
                    this.sunBeamIv?.let {
                        it.fadeOutAnimation(2000, 0, null)
                    }
                },
            // MOVE TO TOP
            ExpectAnim()
                .expect(this.bottomContainer)
                .toBe(Expectations.atItsOriginalPosition())
                .expect(this.levelIv)
                .toBe(Expectations.sameCenterVerticalAs(this.topContainer))
                .expect(this.sunBeamIv)
                .toBe(Expectations.topOfParent().withMarginDp(-100f))
                .expect(this.levelLabel)
                .toBe(Expectations.aboveOf(this.levelIv).withMarginDp(16f))
                .expect(this.topLabel)
                .toBe(Expectations.aboveOf(this.levelLabel).withMarginDp(8f))
                .toAnimation()
                .setDuration(400)
        )

    }




    /**
     * The animation listeners play levelup and flip from this manager.
     */
    private fun loadSounds() {
        this.gameSoundManager?.loadSound(R.raw.swoosh)
        this.gameSoundManager?.loadSound(R.raw.levelup)
        this.gameSoundManager?.loadSound(R.raw.flip)
    }



}
