/*
 * Shows four counters (streak, level, rewards won, hearts) in animated text switchers, plus a
 * level badge image, and passes taps on their buttons to an optional listener. The constructors
 * inflate the layout, then set the switcher animations and wire the buttons. updateTallyValues
 * compares each non-null field of the incoming TallyStats with the one stored in oldTallyStats. A
 * field with no previous value is shown without animation, a changed value slides in, and an
 * unchanged value is left alone. Null fields leave their counter as it was.
 */
package com.talveno.android.feature.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout

import com.talveno.android.R
import com.talveno.android.data.models.TallyStats
import com.squareup.picasso.Picasso

import kotlinx.android.synthetic.main.view_tally_board.view.*

import timber.log.Timber

class TallyView : LinearLayout {
    /**
     * Renames the generated setter on the JVM so it does not clash with the explicit
     * setTallyClickListener function, which has the same signature.
     */
    @set:JvmName("assignTallyClickListener")
    var tallyClickListener: TallyClickListener? = null
    fun setTallyClickListener(listener: TallyClickListener?) {
        tallyClickListener = listener
    }
    /**
     * Holds the stats applied by the last update and is the baseline for change detection; it is
     * null until the first updateTallyValues call.
     */
    private var oldTallyStats: TallyStats? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * Every constructor chains here. The layout must be inflated into this view (attachToRoot
     * true) before the setup calls, because the synthetic view references look up children of this
     * view.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.view_tally_board, this, true)
        oldTallyStats = null
        setupTextChangeAnimators()
        setupClickListeners()
    }

    /**
     * Only setText plays these slide-in-from-bottom and slide-out-top animations; setCurrentText
     * replaces the text with no animation.
     */
    private fun setupTextChangeAnimators() {
        streaksSwitcherTv.setInAnimation(context, R.anim.slide_in_bottom)
        streaksSwitcherTv.setOutAnimation(context, R.anim.slide_out_top)

        levelSwitcherTv.setInAnimation(context, R.anim.slide_in_bottom)
        levelSwitcherTv.setOutAnimation(context, R.anim.slide_out_top)

        rewardsWonSwitcherTv.setInAnimation(context, R.anim.slide_in_bottom)
        rewardsWonSwitcherTv.setOutAnimation(context, R.anim.slide_out_top)

        heartsSwitcherTv.setInAnimation(context, R.anim.slide_in_bottom)
        heartsSwitcherTv.setOutAnimation(context, R.anim.slide_out_top)
    }

    /**
     * The listener is read at tap time, so it can be set or replaced after construction; while it
     * is null, a tap is only logged.
     */
    private fun setupClickListeners() {
        sreaksBtn.setOnClickListener {
            Timber.d("On Streaks Click")
            tallyClickListener?.onStreaksClick()
        }

        levelBtn.setOnClickListener {
            Timber.d("On levelBtn Click")
            tallyClickListener?.onLevelClick()
        }

        rewardsBtn.setOnClickListener {
            Timber.d("On rewardsBtn Click")
            tallyClickListener?.onRewardsClick()
        }

        heartsBtn.setOnClickListener {
            Timber.d("On heartsBtn Click")
            tallyClickListener?.onHeartsClick()
        }
    }

    fun updateTallyValues(tallyStats: TallyStats) {
        // Exactly 1 gives "1 " plus the day string; 0 or 5 use the days string instead.
        tallyStats.userStreak?.let { streaks ->
            val newStreakText = if (streaks == 1) {
                "$streaks ${context.getString(R.string.day)}"
            } else {
                "$streaks ${context.getString(R.string.days)}"
            }

            if (oldTallyStats?.userStreak == null) {
                streaksSwitcherTv.setCurrentText(newStreakText)
            } else {
                // A change such as 3 to 4 animates; an equal value is skipped, so the switcher
                // does not replay its animation.
                val isStreakSame = oldTallyStats?.userStreak?.equals(streaks) ?: false
                if (!isStreakSame) {
                    streaksSwitcherTv.setText(newStreakText)
                }
            }
        }

        // The badge is reloaded on every update that has a level image, even when the level has
        // not changed; fit() waits until the view has a measured size.
        tallyStats.userLevel?.let { userLevel ->
            userLevel.level.image?.let {
                Picasso
                    .get()
                    .load(it)
                    .fit()
                    .centerInside()
                    .into(levelBadgeIv)
            }

            if (oldTallyStats?.userLevel == null) {
                levelSwitcherTv.setCurrentText(userLevel.level.level.toString())
            } else {
                // Compares the nested level numbers; if the old level object is null, the result
                // is false and the new level animates in.
                val isLevelSame = oldTallyStats?.userLevel?.level?.let {
                    it.level.equals(userLevel.level.level)
                } ?: false
                if (!isLevelSame) {
                    levelSwitcherTv.setText(userLevel.level.level.toString())
                }
            }
        }

        // Same rule as the streak: no previous value sets the text directly, a changed count
        // animates.
        tallyStats.rewardsWon?.let {
            if (oldTallyStats?.rewardsWon == null) {
                rewardsWonSwitcherTv.setCurrentText(it.toString())
            } else {
                val isRewardSame = oldTallyStats?.rewardsWon?.equals(it) ?: false
                if (!isRewardSame) {
                    rewardsWonSwitcherTv.setText(it.toString())
                }
            }
        }

        tallyStats.userHearts?.let {
            if (oldTallyStats?.userHearts == null) {
                heartsSwitcherTv.setCurrentText(it.toString())
            } else {
                val isHeartSame = oldTallyStats?.userHearts?.equals(it) ?: false
                if (!isHeartSame) {
                    heartsSwitcherTv.setText(it.toString())
                }
            }
        }

        // The whole object is replaced, so a field that is null in this update becomes a null
        // baseline, and its next non-null value is shown without animation.
        oldTallyStats = tallyStats
    }
}
