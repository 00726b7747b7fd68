/*
 * Shows a horizontal row of day slots, each with a heart, day label, streak label and connector,
 * plus a reward icon. setWeeklyHeartStatuses styles each slot from the task at the same index,
 * finding the slot's parts by view tag, then locks or unlocks the reward. setCurrentStreak
 * separately numbers every slot's streak label relative to today's weekday.
 */
package com.talveno.android.feature.customviews

import android.content.Context
import android.graphics.Canvas
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.talveno.android.R
import com.talveno.android.data.models.TaskModel
import com.talveno.android.data.models.TaskStatus
import com.talveno.android.utils.onlyDate
import com.talveno.android.utils.toGoneVisibility
import java.util.Calendar
import java.util.Date
import timber.log.Timber

class WeeklyHeartsView : LinearLayout {

    private val TAG = "perx_health_tag"

    private var heartsContainer:LinearLayout
    private var rewardStateIv:ImageView

    private var weeklyHeartStatuses: List<TaskModel?>? = null

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        orientation = HORIZONTAL

        // Because the layout is attached to this view, inflate returns this view, and the lookups
        // below search its inflated children.
        val view = LayoutInflater.from(context).inflate(R.layout.view_weekly_hearts, this, true)
        heartsContainer = view.findViewById(R.id.heartsContainer)
        rewardStateIv = view.findViewById(R.id.rewardStateIv)
    }

    fun hideRewardIcon() = rewardStateIv.toGoneVisibility()

    /**
     * The reward unlocks only if every processed entry is COMPLETE, so an empty list unlocks it.
     * For [COMPLETE, null], the second slot turns gray and the reward locks.
     */
    fun setWeeklyHeartStatuses(statuses: List<TaskModel?>){
        this.weeklyHeartStatuses = statuses

        val currentDay = Date().onlyDate()

        var isRewardUnlocked = true

        // forEachIndexed is inline, so the return in the else branch exits the whole method.
        weeklyHeartStatuses?.forEachIndexed { index, taskModel ->
            if(index < heartsContainer.childCount){
                // dayTv and streakTv are non-null, so a slot missing either tag throws; the heart
                // and connector views may be absent.
                val heartIv:ImageView? = heartsContainer.getChildAt(index).findViewWithTag("heartIv")
                val dayTv:TextView = heartsContainer.getChildAt(index).findViewWithTag("dayTv")
                val streakTv:TextView = heartsContainer.getChildAt(index).findViewWithTag("streakTv")
                val progressBar:View? = heartsContainer.getChildAt(index).findViewWithTag("progressBar")



                // These are reset first because slot views keep their styling from earlier calls.
                dayTv.typeface = Typeface.create("sans-serif-light", Typeface.NORMAL)
                heartIv?.alpha = 1f

                // A null entry fails this check and counts as not complete.
                if(taskModel?.status == TaskStatus.COMPLETE){
                    if(currentDay == taskModel?.date){
                        heartIv?.setImageResource(R.drawable.heart_small)

                        dayTv.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD)

                        streakTv.setTypeface(streakTv.typeface, Typeface.BOLD)
                        streakTv.setTextColor(context.resources.getColor(R.color.white))
                        streakTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.text_normal))
                    }else{
                        heartIv?.setImageResource(R.drawable.heart_small_padding)
                    }

                    // The connector turns red only when the next day is also complete, and the
                    // size check stops the last slot from reading past the list. For [COMPLETE,
                    // COMPLETE, null], only the first connector changes.
                    if(index + 1 < weeklyHeartStatuses?.size ?: 0 && weeklyHeartStatuses?.get(index + 1)?.status == TaskStatus.COMPLETE){
                        progressBar?.setBackgroundResource(R.color.redHeart)
                    }

                    // A task that is complete but not synced shows a half-transparent heart.
                    if (taskModel != null && !taskModel.isSync){
                        heartIv?.alpha = 0.5f
                    }

                }else{
                    // Not complete
                    isRewardUnlocked = false

                    if(currentDay == taskModel?.date){
                        heartIv?.setImageResource(R.drawable.heart_small_gray)

                        dayTv.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD)

                        streakTv.setTypeface(streakTv.typeface, Typeface.BOLD)
                        streakTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.text_normal))
                    }else{
                        heartIv?.setImageResource(R.drawable.heart_small_gray_padding)
                    }

                }
            } else {
                // more statuses than heart views: stop without updating the reward state
                return
            }
        }

        setReward(isRewardUnlocked)
    }

    /**
     * Slot i shows currentStreak + i - today's index, plus 1 when today is not complete. On
     * Wednesday (index 2), with a streak of 5 and today complete, the first three slots read 3, 4
     * and 5.
     */
    fun setCurrentStreak(currentStreak: Int, statuses: List<TaskModel?>){
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so subtracting 2 gives Monday = 0 up
        // to Saturday = 5, and Sunday = -1, which is remapped to 6 below.
        var currentDayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 2 // total weekdays = 0 to 6

        // The first status whose date equals this decides whether today is complete; if none
        // matches, today counts as not complete.
        val currentDay = Date().onlyDate()

        // check if the current day has been completed or not
        val isCompleted = statuses.firstOrNull { status -> status?.date == currentDay }?.status == TaskStatus.COMPLETE

        if(currentDayOfWeek == -1){
            // for Sunday adjust the day of week to the 6th index
            currentDayOfWeek = 6
        }

        Timber.d("CURRENT DAY OF WEEK: $currentDayOfWeek")

        for(i in 0 until heartsContainer.childCount){

            var streak = if(isCompleted) currentStreak + i - currentDayOfWeek else currentStreak + i - currentDayOfWeek + 1

            // Zero or negative values leave the label blank. For example, with a streak of 1 on a
            // completed Wednesday, slots 0 and 1 compute -1 and 0.
            if(streak > 0){
                heartsContainer.getChildAt(i).findViewWithTag<TextView>("streakTv").text = streak.toString()
            }else{
                heartsContainer.getChildAt(i).findViewWithTag<TextView>("streakTv").text = ""
            }
        }
    }

    /**
     * This only swaps the image and never changes visibility.
     */
    private fun setReward(isUnlocked:Boolean){
        if(isUnlocked){
            rewardStateIv.setImageResource(R.drawable.weekly_heart_unlocked)
        }else{
            rewardStateIv.setImageResource(R.drawable.weekly_heart_locked)
        }
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
    }
}
