/*
 * Caches the three views of one add-task grid cell, looked up once per inflated row so binding
 * only sets text, icon and click listener.
 */
package com.talveno.android.feature.health.schedule.addtask

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talveno.android.R

class AddTaskViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val containerBtn: LinearLayout = view.findViewById(R.id.containerBtn)
    val taskNameTv: TextView = view.findViewById(R.id.taskNameTv)
    val taskIconIv: ImageView = view.findViewById(R.id.taskIconIv)
}
