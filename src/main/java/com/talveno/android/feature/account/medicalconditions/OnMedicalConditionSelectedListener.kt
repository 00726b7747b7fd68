/*
 * Callbacks fired when a medical condition is selected or unselected, each receiving the
 * condition.
 */
package com.talveno.android.feature.account.medicalconditions

import com.talveno.android.data.models.MedicalConditionModel

interface OnMedicalConditionSelectedListener {
    fun onMedicalConditionSelected(condition: MedicalConditionModel)
    fun onMedicalConditionUnSelected(condition: MedicalConditionModel)
}
