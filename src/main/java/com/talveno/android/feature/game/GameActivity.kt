/*
 * Shows one game for a result id taken from the intent. It waits for the user data to load, then
 * fetches that result and picks a game fragment from the game name in the returned model. Without
 * an id it returns RESULT_OK and finishes at once, and a failed fetch shows a warning dialog whose
 * OK button closes the screen. Fragments can call highlightView and hideOverlayView to point an
 * overlay at one of their views. prepareWinGoldDialog builds a styled prize dialog whose dismissal
 * ends the activity with RESULT_OK.
 */
package com.talveno.android.feature.game

import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.talveno.android.R
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.GameType
import com.talveno.android.data.models.ResponseStatus
import com.talveno.android.data.models.ResultModel
import com.talveno.android.data.models.UserBehaviorType
import com.talveno.android.feature.common.UserViewModel
import com.talveno.android.feature.common.base.BaseActivity
import com.talveno.android.feature.customviews.ConfirmationDialogFragment
import com.talveno.android.feature.customviews.ConfirmationListener
import com.talveno.android.feature.customviews.PrizeConfirmationListener
import com.talveno.android.feature.customviews.PrizeDialogFragment
import com.talveno.android.feature.customviews.PrizeDialogStyle
import com.talveno.android.feature.customviews.TargetMessageGravity
import com.talveno.android.feature.game.monte.MonteGameFragment
import com.talveno.android.feature.game.mystery.MysteryGameFragment
import com.talveno.android.feature.game.scratch.ScratchGameFragment
import com.talveno.android.feature.game.web.WebGameFragment
import com.talveno.android.feature.game.wheel.WheelGameFragment
import com.talveno.android.utils.toGoneVisibility
import com.talveno.android.utils.toVisibleVisibility
import kotlinx.android.synthetic.main.activity_game.*
import timber.log.Timber

/**
 * Intent extra key for an Int game mode, read only in the Mystery branch, with 0 used when the
 * extra is missing.
 */
const val ARG_GAME_MODE = "argGameMode"
/**
 * Intent extra key for the String result id; onCreate finishes without showing a game when it
 * yields null.
 */
const val ARG_RESULT_ID = "argResultId"

class GameActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A null id, whether the extra is absent or holds null, sends control to the run block
        // below that closes the screen.
        val resultId = if(intent.hasExtra(ARG_RESULT_ID)) {
            intent.getStringExtra(ARG_RESULT_ID)
        } else {
            null
        }

        resultId?.let {
            showLoading()

            // getUserWithBehavior function will do the job of fetching the user data
            userViewModel.getUserWithBehavior()?.observe(this, Observer {
                // The result fetch starts only after the user observer fires, so onCompleteResult
                // can read the already loaded user through getUserWithBehavior(false).
                resultViewModel.getResult(resultId).observe(this, Observer {onCompleteResult(it)})
            })
        } ?: run {
            // With no result id, the activity reports RESULT_OK and closes without loading any
            // fragment.
            setResult(AppCompatActivity.RESULT_OK)
            finish()
        }

        // The overlay starts hidden; highlightView is what makes it visible.
        contextualOverlay.toGoneVisibility()

        supportActionBar?.setDisplayHomeAsUpEnabled(false)
    }

    /**
     * Assigned in initializeViewModels; reading either property before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var userViewModel: UserViewModel
    lateinit var resultViewModel: ResultViewModel

    override fun initializeViewModels() {
        // Both view models come from the same viewModelFactory and are scoped to this activity.
        resultViewModel = ViewModelProviders.of(this, viewModelFactory)[ResultViewModel::class.java]
        userViewModel = ViewModelProviders.of(this, viewModelFactory)[UserViewModel::class.java]
    }

    private fun onCompleteResult(result: ApiResponse<ResultModel>) {
        hideLoading()

        if(result.responseStatus == ResponseStatus.SUCCESS) {
            // Any null along this chain, such as no loaded value or no data, counts as not
            // allowed, so the user gets EmptyGameFragment.
            val canPlay = userViewModel.getUserWithBehavior(false)?.value?.data?.hasBehavior(UserBehaviorType.canPlayGames)
                ?: false

            if(!canPlay) {
                Timber.w("User dont have 'canPlayGames' behaviour")
                findViewById<Toolbar>(R.id.toolbar)?.toGoneVisibility()
                // The !! throws if a successful response carries no data.
                loadFragment(EmptyGameFragment.newInstance(result.data!!), null)
                return
            }

            // gameType is the game object and instanceGameName its name; the Web branch uses
            // gameType for its title.
            val gameType = result.data?.gameInstance?.game
            val instanceGameName = result.data?.gameInstance?.game?.name
            val instanceThemeName = result.data?.gameInstance?.theme?.name

            // The theme name becomes the toolbar title, but the Web and fallback branches
            // overwrite it afterwards.
            instanceThemeName?.let {
                findViewById<Toolbar>(R.id.toolbar).title = it
            }

            // A game instance with no game name gets the same hidden toolbar and empty screen as a
            // user without permission.
            if( instanceGameName == null ) {
                findViewById<Toolbar>(R.id.toolbar)?.toGoneVisibility()
                loadFragment(EmptyGameFragment.newInstance(result.data!!), null)
            } else {
                // For example, a name equal to GameType.Wheel hides the toolbar before loading the
                // wheel, while any unmatched name falls through to the Scratch fragment under the
                // scratch_game title.
                when (instanceGameName) {
                    GameType.Scratch -> {
                        loadFragment(ScratchGameFragment.newInstance(result.data!!), tag = null)
                    }
                    GameType.Wheel -> {
                        findViewById<Toolbar>(R.id.toolbar)?.toGoneVisibility()
                        loadFragment(WheelGameFragment.newInstance(result.data!!), tag = null)
                    }
                    GameType.Mystery -> {
                        // override gameMode with the one from the intent
                        result.data!!.gameInstance?.game?.gameMode = intent.getIntExtra(ARG_GAME_MODE, 0)
                        // The mode write above changes the shared model before newInstance
                        // receives it, so the fragment sees the intent's mode.
                        loadFragment(MysteryGameFragment.newInstance(result.data!!), tag = null)
                    }
                    GameType.Monte -> {
                        loadFragment(MonteGameFragment.newInstance(result.data!!), tag = null)
                    }
                    GameType.Web -> {
                        // Uses play_to_win when the game has no displayName.
                        findViewById<Toolbar>(R.id.toolbar).title = gameType?.displayName ?: getString(R.string.play_to_win)
                        loadFragment(WebGameFragment.newInstance(result.data!!), tag = null)
                    }
                    else -> {
                        findViewById<Toolbar>(R.id.toolbar).title = getString(R.string.scratch_game)
                        loadFragment(ScratchGameFragment.newInstance(result.data!!), tag = null)
                    }
                }
            }

        } else {
            Timber.w("SOMETHING HAPPENED WHEN TRYING TO FETCH THE RESULT: ${result.message}")

            // Passing null as negativeText leaves the dialog with a single OK button.
            val dialog = ConfirmationDialogFragment.newWarningInstance(
                title = getString(R.string.error),
                message = result.message,
                positiveText = getString(R.string.ok),
                negativeText = null
            )

            dialog.setConfirmationListener(
                object: ConfirmationListener {
                    override fun onPositiveClick() {
                        finish()
                    }

                    override fun onNegativeClick() {
                        // ignore
                    }
                }
            )

            // commitAllowingStateLoss lets the dialog be added even when the response arrives
            // after the activity state was saved, where a plain commit would throw
            // IllegalStateException.
            supportFragmentManager
                .beginTransaction()
                .add(dialog, null)
                .commitAllowingStateLoss()
        }
    }

    override fun setContentView() {
        setContentView(R.layout.activity_game)
    }

    /**
     * The text is set at once, but the target and visibility wait for view.post, so the view has
     * been laid out and has bounds when the overlay aims at it.
     */
    fun highlightView(view: View,
                      message: String,
                      iconResId: Int?,
                      gravity: TargetMessageGravity) {

        contextualOverlay.setText(
            message = message,
            messageGravity = gravity,
            showOkBtn = false,
            iconResId = iconResId)

        view.post {
            contextualOverlay.setTarget(view)
            contextualOverlay.toVisibleVisibility()
        }
    }

    fun hideOverlayView() {
        contextualOverlay.toGoneVisibility()
    }

    override fun setupViews() {
        // The title stays blank until onCompleteResult sets a theme or game name.
        findViewById<Toolbar>(R.id.toolbar).title = ""
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home item closes the screen, although onCreate hides the up arrow with
        // setDisplayHomeAsUpEnabled(false).
        if(item.itemId == android.R.id.home) {
            finish()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * The empty body swallows the system back button, so the screen closes only through the home
     * item, the dialog callbacks or the finish calls in code.
     */
    override fun onBackPressed() {}

    private fun prepareWinGoldDialog(goldAmount: Int): PrizeDialogFragment {

        val title = SpannableStringBuilder("Good going,\n")

        // Falls back to the perx_user string when there is no loaded user or first name.
        val byName = userViewModel.getUserWithBehavior(false)?.value?.data?.firstName
            ?: getString(R.string.perx_user)

        title.append(byName)
        // Bold runs from the first occurrence of the name in the title to its end, so it covers
        // only the appended name.
        title.setSpan(
            StyleSpan(Typeface.BOLD),
            title.indexOf(byName),
            title.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )

        val message = getString(R.string.you_have_been) + " "+getString(R.string.rewarded)
        val spacedMessage = SpannableStringBuilder(message)
        val bold = getString(R.string.rewarded)
        spacedMessage.apply {
            // Bolds the first occurrence of the rewarded text in the joined message.
            setSpan(StyleSpan(Typeface.BOLD), indexOf(bold), indexOf(bold) + bold.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        }

        // For example, a goldAmount of 50 appends a line break, then "50 ", then the points label,
        // which is bolded from its first index to the end.
        spacedMessage.append("\n"+goldAmount.toString() + " ")

        val pointsString = getString(R.string.perx_points)
        spacedMessage.apply {
            append(pointsString)
            setSpan(
                StyleSpan(Typeface.BOLD),
                indexOf(pointsString),
                length,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
        }

        // The amount is enlarged two times and bolded, starting from its first occurrence anywhere
        // in the message.
        goldAmount.toString().let {
            spacedMessage.setSpan(
                RelativeSizeSpan(2f),
                spacedMessage.indexOf(it),
                spacedMessage.indexOf(it)+it.length,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
            spacedMessage.setSpan(
                StyleSpan(Typeface.BOLD),
                spacedMessage.indexOf(it),
                spacedMessage.indexOf(it)+it.length,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
        }

        val image = R.drawable.gold_prize
        val ctaButton = getString(R.string.get_points)

        // The style depends on the amount: 99 gives GOLD, and 100 or more gives GOLD_POT.
        val dialog = PrizeDialogFragment.newInstance(
            title = title,
            message = spacedMessage,
            prizeImageUrl =  null,
            prizeImageResId = image,
            positiveTextBtn = ctaButton,
            negativeTextBtn = null,
            bottomMessage = SpannableStringBuilder(getString(R.string.check_your_balance_rewards_tab)),
            style = if(goldAmount < 100) PrizeDialogStyle.GOLD else PrizeDialogStyle.GOLD_POT
        )

        dialog.setConfirmationListener(object : PrizeConfirmationListener {
            override fun onPositiveClick() {
            }

            override fun onNegativeClick() {
                // ignore
            }

            // Dismissal, not the positive click, is what ends the activity with RESULT_OK.
            override fun onDialogDismissed() {
                setResult(AppCompatActivity.RESULT_OK)
                finish()
            }
        })

        return dialog
    }
}
