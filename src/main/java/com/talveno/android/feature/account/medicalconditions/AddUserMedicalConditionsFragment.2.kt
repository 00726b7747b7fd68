package com.talveno.android.feature.account.medicalconditions

/**
 * Private to this file, so only this fragment uses the key.
 */
private const val CONDITION_FOCUS = "conditionFocus"
