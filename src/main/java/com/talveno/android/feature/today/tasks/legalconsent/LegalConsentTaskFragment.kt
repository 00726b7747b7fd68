package com.talveno.android.feature.today.tasks.legalconsent

/**
 * Differs from ARG_LEGAL_CONSENT, the activity's intent extra key.
 */
private const val ARG_LEGAL_CONSENT_JSON = "argLegalConsentJson"
