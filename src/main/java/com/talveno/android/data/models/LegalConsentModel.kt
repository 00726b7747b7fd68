/*
 * One versioned legal document for a user; userId alone is mutable, and consent defaults to
 * checkbox.
 */
package com.talveno.android.data.models

data class LegalConsentModel(val legalConsentId: String, var userId: String, val documentType: LegalConsentType, val versionNumber: String, val updateDescription: String,
                             val documentName: String? = null, val documentUrl: String? = null, val consentMethod: ConsentMethod = ConsentMethod.checkbox)
