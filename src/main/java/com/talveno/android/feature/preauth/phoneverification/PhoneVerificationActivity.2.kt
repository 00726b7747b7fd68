package com.talveno.android.feature.preauth.phoneverification

/**
 * File-private Long constant; its unit depends on where it is used.
 */
private const val DELAY_BEFORE_RETRYING = 30L
