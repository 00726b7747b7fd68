package com.talveno.android.feature.rewards.myrewards.claim

/**
 * Menu item ids; each must stay distinct from the others.
 */
private const val ARCHIVE_ID = 4
private const val SHARE_ID = 3
private const val RELOAD_ID = 2
private const val DOWNLOAD_ID = 1
const val ARG_PRIZE_MODEL = "argPrizeModel"
const val ARG_JUST_VERIFIED_PHONE = "argJustVerifiedPhone"

private const val REQUEST_WRITE_EXTERNAL = 201
