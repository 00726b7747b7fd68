/*
 * Callbacks signalling that the user's conditions were updated or the changes were dismissed.
 */
package com.talveno.android.feature.account.medicalconditions

interface OnUserMedicalConditionsUpdatedListener {
    fun onUserMedicalConditionsUpdated()
    fun onDismissChanges()
}
