/*
 * A LinearLayout inflates the navigation bar layout into itself and treats each direct child of
 * bottomNavigationBarContainer as a tab. At most one tab is selected at a time. The selection is
 * kept only in the children's isSelected flags, so getSelectedItemId reads it back from them. Tabs
 * are looked up by view id through linear scans of the container. onMeasure raises the schedule
 * item with a negative top margin, and initUI turns off clipping so that item can draw outside the
 * bar.
 */
package com.talveno.android.feature.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.talveno.android.R
import com.talveno.android.utils.toGoneVisibility
import com.talveno.android.utils.toVisibleVisibility
import kotlinx.android.synthetic.main.bottom_navigation_bar.view.*
import timber.log.Timber

class BottomNavigationBar : LinearLayout {
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        initUI(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initUI(context)
    }

    constructor(context: Context) : super(context) {
        initUI(context)
    }

    /**
     * The listener is not set on the bar itself. Each child present at call time gets a wrapper
     * that first marks it selected and then forwards it to the listener. A null listener still
     * gives selection on tap.
     */
    override fun setOnClickListener(listener: OnClickListener?) {
        for (index in 0 until bottomNavigationBarContainer.childCount) {
            val childView : View = bottomNavigationBarContainer.getChildAt(index)
            childView.setOnClickListener {
                selectCurrentItem(it)
                listener?.onClick(it)
            }
        }
    }

    /**
     * Gone removes the badge from layout instead of leaving an empty gap.
     */
    fun setRewardBadge(visible: Boolean) {
        if (visible) {
            rewardBadgeIv.toVisibleVisibility()
        } else {
            rewardBadgeIv.toGoneVisibility()
        }
    }

    fun setCommunityBadgeCount(badgeCount: Int){
        communityBadge.setBadgeCount(badgeCount,true)
    }

    fun setCanSeeRewards(canSeeRewards: Boolean){
        if(canSeeRewards){
            rewardsIcon.setImageResource(R.drawable.ic_rewards)
            rewawrdsTv.text = context.getString(R.string.rewards)
        }  else {
            rewardsIcon.setImageResource(R.drawable.ic_heart_outline)
            rewawrdsTv.text = context.getString(R.string.progress)
        }
    }

    /**
     * performClick runs the child's click listener, so after setOnClickListener this both selects
     * and notifies; every child with a matching id is clicked.
     */
    fun performClickOnItemWithId(id: Int) {
        for (index in 0 until bottomNavigationBarContainer.childCount) {
            if (bottomNavigationBarContainer.getChildAt(index).id == id) {
                bottomNavigationBarContainer.getChildAt(index).performClick()
            }
        }
    }

    /**
     * Changes only the selection flags, without calling the click listener.
     */
    fun setSelectedItemId(id: Int) {
        for (index in 0 until bottomNavigationBarContainer.childCount) {
            if (bottomNavigationBarContainer.getChildAt(index).id == id) {
                selectCurrentItem(bottomNavigationBarContainer.getChildAt(index))
            }
        }
    }

    /**
     * Returns the first selected child's id, or -1 when none is selected, such as before any tap
     * or setSelectedItemId call.
     */
    fun getSelectedItemId(): Int {
        for (index in 0 until bottomNavigationBarContainer.childCount) {
            if (bottomNavigationBarContainer.getChildAt(index).isSelected) {
                return bottomNavigationBarContainer.getChildAt(index).id
            }
        }
        return -1
    }

    fun getViewWithId(id: Int): View? {
        for (index in 0 until bottomNavigationBarContainer.childCount) {
            if (bottomNavigationBarContainer.getChildAt(index).id == id) {
                return bottomNavigationBarContainer.getChildAt(index)
            }
        }
        return null
    }

    fun enableSubViews(isEnable: Boolean) {
        for (index in 0 until bottomNavigationBarContainer.childCount) {
            bottomNavigationBarContainer.getChildAt(index).isEnabled = isEnable
        }
    }

    /**
     * Stops at the first match, unlike performClickOnItemWithId, which acts on every child with
     * that id.
     */
    fun enableViewWithId(isEnable: Boolean, id: Int) {
        for (index in 0 until bottomNavigationBarContainer.childCount) {
            if (bottomNavigationBarContainer.getChildAt(index).id == id) {
                bottomNavigationBarContainer.getChildAt(index).isEnabled = isEnable
                return
            }
        }
    }

    private fun initUI(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.bottom_navigation_bar, this, true)
        // Clipping is off so the lifted schedule item can draw beyond the bar's bounds.
        this.clipToPadding = false
        this.clipChildren = false
    }

    /**
     * Clearing every child first keeps at most one child selected.
     */
    private fun selectCurrentItem(view: View) {
        for (index in 0 until bottomNavigationBarContainer.childCount) {
            bottomNavigationBarContainer.getChildAt(index).isSelected = false
        }
        view.isSelected = true
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        for (index in 0 until bottomNavigationBarContainer.childCount) {
            val view = bottomNavigationBarContainer.getChildAt(index)
            if (view.id == R.id.scheduleItem) {
                // This relies on measuredHeight from super.onMeasure above. For example, a 100 px
                // item gets topMargin -(100*2/5) = -40 and rises by 40 px. Only the first
                // scheduleItem is changed, because break ends the loop.
                val layoutParams = bottomNavigationBarContainer.getChildAt(index)
                    .layoutParams as LayoutParams
                // Lift the schedule item so it sticks out above the bar
                layoutParams.topMargin =
                    -(bottomNavigationBarContainer.getChildAt(index).measuredHeight * 2 / 5)

                bottomNavigationBarContainer.getChildAt(index).layoutParams = layoutParams
                // height is the size from the last layout and measuredHeight is from this pass, so
                // the two can differ.
                Timber.d("Height: " + bottomNavigationBarContainer.getChildAt(index).height)
                Timber.d("Measured height: " + bottomNavigationBarContainer.getChildAt(index).measuredHeight)
                break
            }
        }
    }
}
