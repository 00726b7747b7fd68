/*
 * Callback invoked with the clinical result a user tapped in a list.
 */
package com.talveno.android.feature.health.hub.measurements

import com.talveno.android.data.models.ClinicalResultModel

interface OnUserClinicalResultClickListener {
    fun onUserClinicalResultClick(clinicalResultModel: ClinicalResultModel)
}
