package com.talveno.android.feature.rewards.myrewards.claim

/**
 * Wait before retrying, in the unit used where it is applied.
 */
private const val DELAY_BEFORE_RETRYING: Long =  30
