/*
 * Supplies the medication rows of a task to the card's ListView. Each row shows the action's short
 * name and its dosage with its type, and uses white text when the task is complete. A tap on a row
 * is forwarded to an optional OnTaskActionClickListener.
 */
package com.talveno.android.feature.today.tasks.medication

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.talveno.android.R
import com.talveno.android.data.models.TaskActionModel
import com.talveno.android.data.models.TaskModel
import com.talveno.android.data.models.TaskStatus
import com.talveno.android.utils.AnalyticsHelper
import java.text.DecimalFormat
import timber.log.Timber

class MedsAdapter(val taskModel: TaskModel) : BaseAdapter() {

    var onTaskActionClickListener: OnTaskActionClickListener? = null

    /**
     * Reuses convertView when one is given and inflates row_medication only otherwise; the row
     * content comes from taskActions at the given position.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val medicationAction = (taskModel.taskActions[position] as TaskActionModel).medicationAction

        var view = convertView
        if (view == null) {
            val inflater = LayoutInflater.from(parent!!.context)
            view = inflater.inflate(R.layout.row_medication, parent, false)
        }

        val df = DecimalFormat("#.##")
        // An amount of 1.5 with dosage type mg shows as "1.5 mg"; a missing medication action
        // shows "0 " with an empty type.
        val dosageAmount = df.format(medicationAction?.dosageAmount ?: 0.0)
        val dossageType = medicationAction?.medication?.dosageType ?: ""
        val rootView = view?.findViewById<ViewGroup>(R.id.rootView)
        val shortName = medicationAction?.medication?.shortName
        val medicationNameTv = view?.findViewById<TextView>(R.id.medicationNameTv)
        val medicationDosageLblTv = view?.findViewById<TextView>(R.id.medicationDosageLbl)

        AnalyticsHelper.ignoreView(medicationNameTv)
        AnalyticsHelper.ignoreView(medicationDosageLblTv)

        medicationNameTv?.text = shortName
        medicationDosageLblTv?.text = "$dosageAmount $dossageType"

        if (taskModel.status == TaskStatus.COMPLETE) {
            medicationNameTv?.setTextColor(Color.WHITE)
            medicationDosageLblTv?.setTextColor(Color.WHITE)
        }

        // The listener is read when the tap happens, so one assigned after the rows are drawn
        // still receives taps; with none set, a tap only logs.
        rootView?.setOnClickListener {
            Timber.d("Pressed $shortName")
            onTaskActionClickListener?.onTaskActionClick()
        }

        return view!!
    }

    override fun getItem(position: Int) = taskModel.actions[position]

    /**
     * Ids are just positions, so they are not stable when the underlying list changes.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getCount() = taskModel.actions.size
}
