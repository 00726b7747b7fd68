package com.talveno.android.feature.health.schedule.addtask.activity

/**
 * Request code that matches the Google Fit permission result to this request.
 */
private const val GOOGLE_FIT_PERMISSIONS_REQUEST_CODE = 1235
