/*
 * Fills an AdapterView with one row per user measurement, showing its name and latest value, and
 * forwards each row's graph, add and delete buttons to mListener. Rows are recycled through
 * convertView, so every call rewrites the value text and rebinds the click listeners to the
 * current item. A null mListener makes the buttons do nothing.
 */
package com.talveno.android.feature.health.hub.measurements

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.mcxtzhang.swipemenulib.SwipeMenuLayout
import com.talveno.android.R
import com.talveno.android.data.models.UserClinicalMeasurementModel
import com.talveno.android.utils.AnalyticsHelper

class ClinicalResultsAdapter
(val mContext: Context, val clinicalMeasurements: List<UserClinicalMeasurementModel>) : BaseAdapter() {

    var mListener: OnUserClinicalResultSelectedListener? = null

    override fun getView(i: Int, convertView: View?, parent: ViewGroup?): View {
        val view = convertView ?: LayoutInflater.from(mContext).inflate(R.layout.row_clinical_measurement, parent, false)

        val userClinicalMeasurementModel = clinicalMeasurements[i]

        view.findViewById<TextView>(R.id.nameTv).text = userClinicalMeasurementModel.clinicalMeasurement?.name ?: ""

        // Grouped case: with more than one child and no result on the parent, each child's latest
        // value is shown with its unit and the parts are joined by ", ", so a child with 120 mmHg
        // and a child with no result give "120 mmHg, -".
        if ( userClinicalMeasurementModel.childUserClinicalMeasurements?.size ?: 0 > 1 && userClinicalMeasurementModel.clinicalMeasurement?.lastResult == null ){
            view.findViewById<TextView>(R.id.measurementTv).text = userClinicalMeasurementModel.childUserClinicalMeasurements?.map {

                val valueInUserFormat = it.clinicalMeasurement?.lastResult?.getUserValueInStringFormat(it.displayUnit,
                    it.clinicalMeasurement.molarMass, it.defaultPrecision)

                // A child without a result becomes "-"; the unit prefers the child's displayUnit
                // over the measurement unit code.
                val value = valueInUserFormat?.let{ _ ->
                    val unit = it.displayUnit ?: it.clinicalMeasurement?.measurementUnit?.code ?: ""

                    "$valueInUserFormat $unit"
                } ?: "-"

                value

            }?.joinToString()

        }else if ( userClinicalMeasurementModel.clinicalMeasurement?.lastResult != null ){
            // Single-result case: unlike the child case, the measurement unit code is preferred
            // over displayUnit.
            view.findViewById<TextView>(R.id.measurementTv).text = "${userClinicalMeasurementModel.clinicalMeasurement.getLastResultValue("")} ${userClinicalMeasurementModel.clinicalMeasurement.measurementUnit?.code ?: userClinicalMeasurementModel.displayUnit ?: ""}"
        }else{
            view.findViewById<TextView>(R.id.measurementTv).text = "-"
        }

        // Tapping the row body expands the row's swipe menu rather than reporting a selection.
        view.findViewById<LinearLayout>(R.id.rowContainer).setOnClickListener {
            view.findViewById<SwipeMenuLayout>(R.id.swipeMenuLayout).smoothExpand()
        }

        view.findViewById<ImageView>(R.id.graphBtn).setOnClickListener{
            mListener?.onUserClinicalResultViewStats(userClinicalMeasurementModel)
        }

        view.findViewById<ImageView>(R.id.addBtn).setOnClickListener{
            mListener?.onUserClinicalResultAdd(userClinicalMeasurementModel)
        }

        view.findViewById<ImageView>(R.id.deleteBtn).setOnClickListener{
            mListener?.onUserClinicalResultDelete(userClinicalMeasurementModel)
        }

        AnalyticsHelper.ignoreView(view.findViewById<LinearLayout>(R.id.rowContainer))

        return view
    }

    override fun getItem(position: Int): Any = clinicalMeasurements[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getCount(): Int = clinicalMeasurements.size
}
