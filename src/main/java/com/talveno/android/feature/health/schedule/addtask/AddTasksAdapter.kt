/*
 * Binds a fixed list of task types into grid cells, showing each type's string title and
 * Picasso-loaded icon, and reports a tapped cell's type to an optional listener.
 */
package com.talveno.android.feature.health.schedule.addtask

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.talveno.android.R
import com.talveno.android.data.models.TaskType
import com.squareup.picasso.Picasso

class AddTasksAdapter(
    val tasksList: List<TaskType>,
    val mContext: Context
) : RecyclerView.Adapter<AddTaskViewHolder>() {
    /**
     * Read when a cell is tapped, not when it is bound, so it can be set after binding; while it
     * is null, taps do nothing.
     */
    var onAddTaskClickListener: OnAddTaskClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, position: Int): AddTaskViewHolder {
        // Every item uses the same row layout, whatever its position.
        val view = LayoutInflater.from(mContext).inflate(R.layout.row_add_task, parent, false)
        return AddTaskViewHolder(view)
    }

    override fun getItemCount(): Int {
        return tasksList.size
    }

    override fun onBindViewHolder(viewHolder: AddTaskViewHolder, position: Int) {
        val taskListNo = tasksList[position]
        viewHolder.taskNameTv.text = mContext.getString(taskListNo.title)
        Picasso.get().load(taskListNo.icon).into(viewHolder.taskIconIv)
        viewHolder.containerBtn.setOnClickListener {
            onAddTaskClickListener?.onAddTaskClick(
                taskListNo
            )
        }
    }
}
