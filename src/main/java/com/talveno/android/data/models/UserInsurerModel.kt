/*
 * Links a user to an insurer by id and also holds the non-null InsurerModel.
 */
package com.talveno.android.data.models

data class UserInsurerModel(
    val userInsurerId: String,
    val insurerId: String,
    val userId: String,
    val insurer: InsurerModel
)
