/*
 * Links a carer's email to the list of their relationship types.
 */
package com.talveno.android.data.models

data class CarerUser(
    val email: String,
    val accessorAccessLinks: List<RelationshipType>,
)
