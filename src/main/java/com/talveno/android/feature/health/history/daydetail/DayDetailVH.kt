/*
 * Holds the views of one day-detail task row so the adapter can bind each task without repeated
 * view lookups.
 */
package com.talveno.android.feature.health.history.daydetail

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talveno.android.R

/**
 * Each child view is looked up once, when the holder is created from the row layout.
 */
class DayDetailVH(view: View) : RecyclerView.ViewHolder(view) {
        val dueTimeTv: TextView = view.findViewById(R.id.dueTimeTv)
        val taskIconIv: ImageView = view.findViewById(R.id.taskIconIv)
        val titleTv: TextView = view.findViewById(R.id.titleTv)
        val subTitleTv: TextView = view.findViewById(R.id.subTitleTv)
        val statusTv: TextView = view.findViewById(R.id.statusTv)
        val completionTimeTv: TextView = view.findViewById(R.id.completionTimeTv)
    }
