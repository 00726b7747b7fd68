package com.talveno.android.feature.today

/**
 * Private, so only code in this file can read it.
 */
private const val TIME_BEFORE_FORCING_REFRESH: Long = 10
