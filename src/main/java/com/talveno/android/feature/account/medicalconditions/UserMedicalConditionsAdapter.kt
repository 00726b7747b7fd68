/*
 * Binds a list of medical condition models to ListView rows, reusing a recycled row when one is
 * passed in. The section header shows only on the first row, and a tap on a row is passed to the
 * optional listener.
 */
package com.talveno.android.feature.account.medicalconditions

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.TextView

import com.talveno.android.R
import com.talveno.android.data.models.MedicalConditionModel
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.toGoneVisibility
import com.talveno.android.utils.toVisibleVisibility

class UserMedicalConditionsAdapter(val mContext : Context, val medicalConditionsList: List<MedicalConditionModel>, var onMedicationSelectedListener: OnMedicalConditionSelectedListener?) : BaseAdapter() {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {

        // The row is inflated with attachToRoot false because the ListView adds the returned view
        // itself.
        val view = convertView ?: LayoutInflater.from(mContext).inflate(R.layout.row_medical_condition, parent, false)

        val medicalConditionModel = medicalConditionsList[position]
        view.findViewById<TextView>(R.id.conditionTv).text = medicalConditionModel.name
        AnalyticsHelper.ignoreView(view.findViewById<TextView>(R.id.conditionTv))

        // Only the first row shows the section header
        val headerTv = view.findViewById<TextView>(R.id.headerTv)
        // Both branches are needed because a recycled row may last have been position 0 and would
        // otherwise keep its header visible.
        if (position == 0)  headerTv.toVisibleVisibility() else headerTv.toGoneVisibility()

        // The click listener is set again on every bind, so a reused row reports the model of its
        // current position.
        view.findViewById<LinearLayout>(R.id.rowSelector).setOnClickListener {
            onMedicationSelectedListener?.onMedicalConditionSelected(medicalConditionModel)
        }

        return view
    }

    override fun getItem(position: Int): Any {
        return medicalConditionsList[position]
    }

    override fun getItemId(position: Int): Long {
        // The id is just the position, so ids are not stable if the list contents change.
        return position.toLong()
    }

    override fun getCount(): Int {
        return medicalConditionsList.size
    }


}
