/*
 * Looks up the four views of a search row once, so SearchMedsAdapter can bind them directly. The
 * row layout must contain all four ids.
 */
package com.talveno.android.feature.health.schedule.addtask.medication

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talveno.android.R

class SearchMedsViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
    val medNameTv: TextView = view.findViewById(R.id.medNameTv)
    val medicalNameTv: TextView = view.findViewById(R.id.medicalNameTv)
    val medDetailTv: TextView = view.findViewById(R.id.medDetailTv)
    val dividerLine: View = view.findViewById(R.id.dividerLine)
}
