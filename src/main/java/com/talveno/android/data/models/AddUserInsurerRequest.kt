/*
 * Links one insurer to one user by id; both ids are required.
 */
package com.talveno.android.data.models

data class AddUserInsurerRequest(
        val insurerId: String,
        val userId: String
)
