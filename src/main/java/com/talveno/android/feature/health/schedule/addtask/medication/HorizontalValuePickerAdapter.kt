/*
 * Binds each string to an inflated row and passes row taps, by adapter position, to the single
 * listener set through setHorizontalValuePickerListener. When no listener is set, taps are
 * ignored. getValueAtPosition turns a reported position back into its string.
 */
package com.talveno.android.feature.health.schedule.addtask.medication

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.talveno.android.R

/**
 * Shows each value as a row of a horizontal picker and reports taps by position.
 */
class HorizontalValuePickerAdapter(val valueList: List<String>, val context: Context) :
    RecyclerView.Adapter<ValuePickerViewHolder>() {

    private var horizontalValuePickerListener: HorizontalValuePickerListener? = null

    fun setHorizontalValuePickerListener(listener: HorizontalValuePickerListener?) {
        horizontalValuePickerListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ValuePickerViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.row_horizontal_value_picker, parent, false)
        return ValuePickerViewHolder(view)
    }

    override fun getItemCount(): Int = valueList.size

    override fun onBindViewHolder(holder: ValuePickerViewHolder, position: Int) {
        // The row's tag and its click listener both carry the position bound here. The listener is
        // replaced on every bind, because recycled rows are reused for other positions.
        holder.rootView.tag = position
        holder.textTv.text = valueList[position]
        holder.rootView.setOnClickListener {
            horizontalValuePickerListener?.onItemSelected(position)
        }
    }

    /**
     * Throws IndexOutOfBoundsException for positions outside the list.
     */
    fun getValueAtPosition(position: Int): String = valueList[position]
}
