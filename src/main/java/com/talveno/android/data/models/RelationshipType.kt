package com.talveno.android.data.models

/**
 * Relationship of an invited carer to the user (an access link type code).
 */
data class RelationshipType(
    val code: String
)
