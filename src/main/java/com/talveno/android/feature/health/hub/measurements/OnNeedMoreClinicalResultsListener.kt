/*
 * Signal from a paged list that its next page is needed.
 */
package com.talveno.android.feature.health.hub.measurements

interface OnNeedMoreClinicalResultsListener {
    fun onNeedMoreClinicalResults()
}
