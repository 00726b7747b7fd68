/*
 * Fills a ListView with UserClinicalMeasurementModel rows, showing each measurement's name,
 * choosing a background by row position, and passing row taps to onMeasurementClickListener.
 */
package com.talveno.android.feature.health.hub.measurements

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.talveno.android.R
import com.talveno.android.data.models.UserClinicalMeasurementModel
import com.talveno.android.utils.AnalyticsHelper

class MyMeasurementsAdapter(val medicalMeasurements: List<UserClinicalMeasurementModel>,
    val context: Context) : BaseAdapter() {

    var onMeasurementClickListener: OnMeasurementClickListener? = null

    override fun getItem(position: Int): Any = medicalMeasurements[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getCount(): Int = medicalMeasurements.size

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // Recycled rows come in through convertView, so the background and click listener are set
        // again on every bind rather than kept from the row's previous position.
        val rowView = convertView ?: LayoutInflater.from(context)
            .inflate(R.layout.row_my_measurement, parent, false)
        val measurement = medicalMeasurements[position]

        rowView.findViewById<TextView>(R.id.measurementTv)
            .also { it.setText(measurement.clinicalMeasurement?.name) }

        // With three items, positions 0, 1 and 2 get the top, middle and bottom backgrounds; a
        // single item gets top_bottom through this first branch.
        if (position == 0 && medicalMeasurements.size == 1) {
            rowView.setBackgroundResource(R.drawable.row_schedule_top_bottom_background)
        } else if (position == 0) {
            rowView.setBackgroundResource(R.drawable.row_schedule_top_background)
        } else if (position == medicalMeasurements.size - 1) {
            rowView.setBackgroundResource(R.drawable.row_schedule_bottom_background)
        } else {
            rowView.setBackgroundResource(R.drawable.row_schedule_middle_background)
        }

        rowView.setOnClickListener {
            // The listener is read at click time, so one assigned after binding still applies;
            // while it is null, taps do nothing.
            onMeasurementClickListener?.onMeasurementClick(measurement)
        }

        AnalyticsHelper.ignoreView(rowView.findViewById<TextView>(R.id.measurementTv))

        return rowView
    }
}
