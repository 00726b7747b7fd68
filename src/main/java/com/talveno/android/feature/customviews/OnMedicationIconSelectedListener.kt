/*
 * Callback for a medication icon, with separate methods for selected and changed.
 */
package com.talveno.android.feature.customviews

import com.talveno.android.data.models.MedicationIcon

interface OnMedicationIconSelectedListener {
    fun onMedicationIconSelected(iconSelected: MedicationIcon)
    fun onMedicationIconChanged(iconSelected: MedicationIcon)
}
