/*
 * Step goal paired with its label; toString returns the label for ArrayAdapter display.
 */
package com.talveno.android.feature.health.schedule.addtask.activity

data class StepCountItem(val stepCount: Int, val stepMessage: String) {
    override fun toString(): String = stepMessage
}
