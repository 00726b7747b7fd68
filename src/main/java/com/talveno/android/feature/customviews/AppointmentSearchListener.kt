/*
 * Declares the callback through which the appointment dialog returns the chosen service type and
 * postcode.
 */
package com.talveno.android.feature.customviews

import com.talveno.android.data.models.MedicalServiceType
import com.talveno.android.data.models.PostCode

interface AppointmentSearchListener {
    fun onAppointmentSearch(serviceType: MedicalServiceType, location: PostCode)
}
