package com.talveno.android.feature.health.schedule.addtask.medication

/**
 * Receives the adapter position of the tapped value.
 */
interface HorizontalValuePickerListener {
    fun onItemSelected(position: Int)
}
