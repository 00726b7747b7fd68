/*
 * Hosts the onboarding pager, moving it on by one page every six seconds while cross-fading the
 * pager background and status bar between per-page colours. setupViews reads the stored rewards
 * flag and builds the adapter and a colour list of the same length. It also wires the page
 * listener, dot indicator and start button. Each page selection restarts the single Timer. Taps on
 * a page arrive through onClick from the page fragments; they advance the pager, or finish it from
 * the last page, which sets RESULT_OK after logging the end event.
 */
package com.talveno.android.feature.preauth.onboarding

import android.animation.ArgbEvaluator
import android.app.Activity
import android.view.View
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.talveno.android.R
import com.talveno.android.feature.common.base.BaseActivity
import com.talveno.android.feature.customviews.DotsIndicator
import com.talveno.android.utils.AnalyticsEvents
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.AnalyticsProperty
import com.talveno.android.utils.startBouncingAnimation
import com.talveno.android.utils.toGoneVisibility
import com.talveno.android.utils.toVisibleVisibility
import java.util.Timer
import java.util.TimerTask
import kotlinx.android.synthetic.main.activity_onboarding.*
import timber.log.Timber

class OnboardingActivity : BaseActivity(), View.OnClickListener {

    /**
     * Milliseconds a page stays before the pager moves on by itself.
     */
    val SWITCH_PAGE_DELAY: Long = 6000

    /**
     * Replaced on every page selection because a cancelled Timer cannot schedule again; it is
     * cancelled in onDestroy.
     */
    var timer = Timer()

    override fun setContentView() {
        setContentView(R.layout.activity_onboarding)
    }

    override fun initializeViewModels() {

    }

    override fun setupViews() {

        var canWinRewards: Boolean =
            localDataManager.getObject<Boolean>("branchLinkCanWinPrizes", Boolean::class.java, true)

        onBoardingVP.adapter = OnBoardingAdapter(supportFragmentManager, this, canWinRewards)

        val startColor = ContextCompat.getColor(this, R.color.blue)
        val pageColor2 = ContextCompat.getColor(this, R.color.darkPink)
        val pageColor3 = ContextCompat.getColor(this, R.color.gold)
        val pageColor4 = ContextCompat.getColor(this, R.color.blue)
         // Must hold one colour per adapter page, since both listeners index it by pager position;
         // without rewards the gold colour is dropped.
         val colorList = if (canWinRewards)
                    intArrayOf(startColor, pageColor2, pageColor3, pageColor4)
                else
                    intArrayOf(startColor, pageColor2, pageColor4)

        val evaluator = ArgbEvaluator()

        onBoardingVP.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int, positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                // Blends from this page's colour to the next by the swipe fraction; on the last
                // page it blends the colour with itself. Example: position 0 at offset 0.5 gives
                // the midpoint of blue and dark pink.
                val colorUpdate = evaluator.evaluate(
                    positionOffset, colorList[position], colorList[
                    if (position == colorList.size - 1) position else position + 1
                    ]
                ) as Int
                onBoardingVP.setBackgroundColor(colorUpdate)
                setStatusBarColor(colorUpdate)
            }

            override fun onPageSelected(position: Int) {
                // The start button shows only on the last page.
                if ((onBoardingVP.adapter?.count ?: 0) - 1 == position) {
                    startBtn.toVisibleVisibility()
                } else {
                    startBtn.toGoneVisibility()
                }
                onBoardingVP.setBackgroundColor(colorList[position])
                setStatusBarColor(colorList[position])
                trackPageEvent(position)

                // Restarts the countdown, so a manual swipe gets a full delay before the next
                // automatic move.
                timer.cancel()
                timer = Timer()
                timer.schedule(object : TimerTask() {
                    override fun run() {
                        runOnUiThread {
                            goToNextPage()
                        }
                    }
                }, SWITCH_PAGE_DELAY)

            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })

        setStatusBarColor(resources.getColor(R.color.blue))

        dotsPageIndicator.setViewPager(onBoardingVP)

        dotsPageIndicator.setColorArray(colorList)
        dotsPageIndicator.setDotsClickable(false)
        dotsPageIndicator.setDotsClickListener {
            goToNextPage()
        }

        AnalyticsHelper.trackEvent(AnalyticsEvents.INTRO_START)
        AnalyticsHelper.trackEventTime(AnalyticsEvents.INTRO_END)

        trackPageEvent(0)

        startBtn.startBouncingAnimation(650)

        startBtn.toGoneVisibility()

        startBtn.setOnClickListener {
            onStartClick()
        }

        timer.schedule(object : TimerTask() {
            override fun run() {
                runOnUiThread {
                    goToNextPage()
                }
            }
        }, SWITCH_PAGE_DELAY)

    }

    internal fun goToNextPage() {
        val pageNumber = onBoardingVP.currentItem
        // On the last page currentItem + 1 equals count, which ViewPager clamps, so automatic
        // moves stop there.
        if (pageNumber < (onBoardingVP.adapter?.count ?: 0)) {
            onBoardingVP.setCurrentItem(onBoardingVP.currentItem + 1, true)
        }
    }

    internal fun trackPageEvent(pageNumber: Int) {

        // Page numbers are reported one-based, e.g. position 0 is sent as "1".
        val eventProperty = hashMapOf(AnalyticsProperty.PAGE_NUMBER to (pageNumber + 1).toString())
        AnalyticsHelper.trackEvent(AnalyticsEvents.INTRO_PAGE, eventProperty)

    }

    private fun onStartClick() {
        AnalyticsHelper.trackEvent(AnalyticsEvents.INTRO_END)
        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * Stops the pending task so it cannot post goToNextPage after the activity is gone.
     */
    override fun onDestroy() {
        timer.cancel()
        super.onDestroy()
    }

    internal fun setStatusBarColor(statusBarColor: Int) {
        window.statusBarColor = statusBarColor
    }

    override fun onClick(v: View?) {
        Timber.d("ON PAGE CLICKED")
        val pageNumber = onBoardingVP.currentItem
        // Before the last page a tap moves forward; on the last page it acts like the start
        // button.
        if (pageNumber < (onBoardingVP.adapter?.count  ?: 0 ) - 1) {
            onBoardingVP.setCurrentItem(pageNumber + 1, true)
        } else if (pageNumber == (onBoardingVP.adapter?.count  ?: 0 ) -1 ) {
            onStartClick()
        }

    }


}
