package com.talveno.android.feature.rewards.myrewards

/**
 * Request codes tell apart the results returning to this fragment, so they must stay distinct.
 */
private const val REQUEST_CLAIM_PRIZE = 103
private const val REQUEST_SHOW_PRIZE = 104
private const val REQUEST_SURVEY = 105
private const val REQUEST_PHONE_VERIFICATION = 106
