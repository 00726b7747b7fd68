/*
 * Callbacks for four actions on a measurement task: add, complete, view, cancel.
 */
package com.talveno.android.feature.customviews

interface OnMeasurementTaskActionConfirmationListener {

    fun onAddRecordClick()

    fun onMarkAsCompleteClick()

    fun onViewMeasurementClick()

    fun onCancelClick()
}
