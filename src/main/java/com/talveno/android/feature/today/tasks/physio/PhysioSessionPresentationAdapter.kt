/*
 * Binds a list of TaskActionModel exercises to ListView rows, one row per list element. Each row
 * shows either the exercise title with a sets and repetitions line or, when the title is blank, a
 * photo loaded with Picasso from the model's photoFile. Backgrounds set the last row apart from
 * the others, and getItem and getItemId return the list element and its position.
 */
package com.talveno.android.feature.today.tasks.physio

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

import com.talveno.android.R
import com.talveno.android.data.models.TaskActionModel
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.toGoneVisibility
import com.talveno.android.utils.toVisibleVisibility
import com.squareup.picasso.Picasso

import kotlinx.android.synthetic.main.row_physio_session_presentation.view.*

import timber.log.Timber

class PhysioSessionPresentationAdapter(val mContext: Context,
                                       val exerciseList: List<TaskActionModel>)
                                        : BaseAdapter() {

    /**
     * Reuses convertView when the list recycles a row, so each branch below must reset every view
     * it touches, or state left over from another position would show.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        var anyView = convertView
        if (anyView == null) {
            val inflater = LayoutInflater.from(mContext)
            anyView = inflater.inflate(R.layout.row_physio_session_presentation, parent, false)
        }

        exerciseList[position].let {

            anyView?.exerciseNameTv?.text = it.exerciseTherapy?.title
            AnalyticsHelper.ignoreView(anyView?.exerciseNameTv)
            AnalyticsHelper.ignoreView(anyView?.exerciseSetsRepsTv)
            AnalyticsHelper.ignoreView(anyView?.exercisePhotoIv)
            // The singular word is used only when the count is exactly 1; null and every other
            // value take the plural string.
            val setsStr = if (it.exerciseTherapy?.occurrenceCount == 1) mContext.getString(R.string.set) else mContext.getString(R.string.sets)
            val repsStr = if (it.exerciseTherapy?.repetitions == 1) mContext.getString(R.string.repetition) else mContext.getString(R.string.repetitions)


            // Each part is appended only when its count is non-null. With 3 sets and 10
            // repetitions the text is "3 ", the sets word, " 10 " and the repetitions word. A null
            // set count leaves just the repetitions part.
            var setsRepsText = StringBuilder()
            it.exerciseTherapy?.occurrenceCount?.let {
                setsRepsText.append("$it $setsStr ")
            }

            it.exerciseTherapy?.repetitions?.let {
                setsRepsText.append("$it $repsStr")
            }

            anyView?.exerciseSetsRepsTv?.text = setsRepsText.toString()

            // A one-row list and the final row both get the bottom background, and every earlier
            // row gets the middle one.
            if (position == 0 && position == exerciseList.size - 1) anyView?.setBackgroundResource(R.drawable.row_schedule_bottom_background)
            else {
                if (position == (exerciseList.size - 1)) anyView?.setBackgroundResource(R.drawable.row_schedule_bottom_background)
                else anyView?.setBackgroundResource(R.drawable.row_schedule_middle_background)
            }

            if (it.exerciseTherapy?.title.isNullOrBlank()) {
                anyView?.exerciseInfoContainer?.toGoneVisibility()
                anyView?.exercisePhotoIv?.toVisibleVisibility()
                Timber.d("Photo file: ${it.exerciseTherapy?.photoFile?.path}")
                // photoFile stays null until the fragment's photo lookup fills it and refreshes
                // the list. Until then, only the placeholder shows.
                anyView?.exercisePhotoIv?.let { iv ->
                    Picasso.get().cancelRequest(iv)
                    iv.setImageResource(R.drawable.physio_icon)
                }
                it.exerciseTherapy?.photoFile?.let {
                    Picasso.get()
                            .load(it)
                            .placeholder(R.drawable.physio_icon)
                            .into(anyView?.exercisePhotoIv)
                }
            } else {
                anyView?.exerciseInfoContainer?.toVisibleVisibility()
                anyView?.exercisePhotoIv?.toGoneVisibility()

            }

        }
        return anyView
    }

    override fun getItem(position: Int): Any {
        return exerciseList[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return exerciseList.size
    }
}
