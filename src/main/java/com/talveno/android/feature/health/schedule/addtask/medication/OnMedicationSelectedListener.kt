/*
 * Callback through which a host receives the picked medication, its row position and the search
 * term.
 */
package com.talveno.android.feature.health.schedule.addtask.medication

import com.talveno.android.data.models.MedicationModel

interface OnMedicationSelectedListener {
    fun onMedicationSelected(medication: MedicationModel, position: Int, searchTerm: String)
}
