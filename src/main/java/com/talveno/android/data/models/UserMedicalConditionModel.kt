/*
 * Links a user to a medical condition; its own id and the condition object may be null.
 */
package com.talveno.android.data.models

data class UserMedicalConditionModel (

    val userMedicalConditionId: String?,
    val medicalConditionId: String,
    val userId: String,

    var medicalCondition: MedicalConditionModel?

) {

}
