package com.talveno.android.feature.today.tasks.medication

/**
 * Request code for the take-medication result. Keep it distinct from the other request codes in
 * this package.
 */
private const val REQUEST_TAKE_MEDICATION = 1200
