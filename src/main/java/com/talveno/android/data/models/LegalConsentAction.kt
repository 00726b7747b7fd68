/*
 * Ties a legal consent to an action; code defaults to TaskType.LEGAL_CONSENT.
 */
package com.talveno.android.data.models

data class LegalConsentAction(val legalConsentActionId: String,val legalConsentId: String, val legalConsent: LegalConsentModel, val scheduleId: String? = null, val code: TaskType = TaskType.LEGAL_CONSENT)
