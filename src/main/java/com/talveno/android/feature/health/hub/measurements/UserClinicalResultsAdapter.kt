/*
 * ListView adapter that renders each clinical result as a row showing its value and its measured
 * date. The value is converted using the display unit, molar mass and precision given at
 * construction. Rows are recycled through convertView, and a tap on a row container is passed to
 * the optional click listener. Item IDs are list positions, so they shift if clinicalResults is
 * replaced.
 */
package com.talveno.android.feature.health.hub.measurements

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

import com.talveno.android.R
import com.talveno.android.data.models.ClinicalResultModel
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.toStringFormat

import kotlinx.android.synthetic.main.row_user_clinical_result.view.*

class UserClinicalResultsAdapter(
    val mContext: Context,
    val userDisplayUnit: String?,
    val molarMass: Float?,
    val precision: Int,
    var clinicalResults: List<ClinicalResultModel>
) : BaseAdapter() {

    // While null, row taps do nothing.
    var onUserClinicalResultClickListener: OnUserClinicalResultClickListener? = null

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {

        // Reuses the recycled row when ListView supplies one; the click listener is set again on
        // every bind, so a recycled row reports the result at its new position.
        val rowView: View = convertView
                ?: LayoutInflater.from(mContext).inflate(R.layout.row_user_clinical_result, parent, false)
        val clinicalResultModel = clinicalResults[position]
        rowView.resultTv.text = "${clinicalResultModel.getUserValueInStringFormat(userDisplayUnit, molarMass, precision)}"
        rowView.dateTv.text = "${clinicalResultModel.measuredAt.toStringFormat("EEE, MMM dd, hh:mm a") }"

        rowView.rowContainer.setOnClickListener {
            onUserClinicalResultClickListener?.onUserClinicalResultClick(clinicalResultModel)
        }

        AnalyticsHelper.ignoreView(rowView.resultTv)
        AnalyticsHelper.ignoreView(rowView.dateTv)

        return rowView
    }

    override fun getItem(position: Int): Any {
        return clinicalResults[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return clinicalResults.size
    }
}
