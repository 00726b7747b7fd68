/*
 * Lists the actions of one task as rows showing each action's measurement name and display unit,
 * reusing the medication row layout. Positions index directly into taskModel.actions, and when the
 * task is complete both texts are drawn white.
 */
package com.talveno.android.feature.health.hub.measurements

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.talveno.android.R
import com.talveno.android.data.models.TaskModel
import com.talveno.android.data.models.TaskStatus
import com.talveno.android.utils.AnalyticsHelper

class MeasurementActionsAdapter(val taskModel: TaskModel): BaseAdapter(){

    override fun getView(i: Int, view: View?, parent: ViewGroup?): View {
        val actionModel = taskModel.actions[i]

        // Inflation needs the parent's context, so a null parent with no view to reuse throws.
        val view = view ?: LayoutInflater.from(parent!!.context).inflate(R.layout.row_medication, parent, false)

        val medicationNameTv = view.findViewById<TextView>(R.id.medicationNameTv)
        val dosageLblTv = view.findViewById<TextView>(R.id.medicationDosageLbl)

        AnalyticsHelper.ignoreView(medicationNameTv)
        AnalyticsHelper.ignoreView(dosageLblTv)

        // A null measurement or name leaves the text empty.
        medicationNameTv?.text = actionModel.measurement?.clinicalMeasurement?.name
        dosageLblTv?.text = actionModel.measurement?.displayUnit

        if ( taskModel.status == TaskStatus.COMPLETE ){
            medicationNameTv?.setTextColor(Color.WHITE)
            dosageLblTv?.setTextColor(Color.WHITE)
        }

        return view
    }

    override fun getItem(position: Int): Any =  taskModel.actions[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getCount(): Int = taskModel.actions.size
}
