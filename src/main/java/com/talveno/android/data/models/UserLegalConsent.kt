/*
 * Records a user's legal consent; its own id defaults to null, while userId and legalConsentId are
 * required.
 */
package com.talveno.android.data.models

data class UserLegalConsent(
    val userLegalConsentId: String? = null,
    val userId: String,
    val legalConsentId: String
)
