/*
 * Callbacks for a request to add a condition and a click on one.
 */
package com.talveno.android.feature.account.medicalconditions

import com.talveno.android.data.models.MedicalConditionModel

interface OnAddConditionListener {
    fun onAddConditionClick()
    fun onConditionClicked(condition:MedicalConditionModel)
}
