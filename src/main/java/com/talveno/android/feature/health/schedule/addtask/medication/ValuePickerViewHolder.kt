/*
 * Holds the single text view of a value picker row, looked up once when the holder is created.
 */
package com.talveno.android.feature.health.schedule.addtask.medication

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talveno.android.R

class ValuePickerViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
    val textTv: TextView = rootView.findViewById(R.id.textTv)
}
