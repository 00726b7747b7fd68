/*
 * Callback for a tap on a medication row; it carries no row data.
 */
package com.talveno.android.feature.today.tasks.medication

interface OnTaskActionClickListener {
    fun onTaskActionClick()
}
