/*
 * Intent extra keys shared across the measurement package, plus private request codes for Google
 * Fit permissions, camera upload and games.
 */
package com.talveno.android.feature.today.tasks.measurement

const val EXTRA_MEASUREMENT_CARD = "extraMeasurementCard"
const val EXTRA_MEASUREMENT_NAME = "extraMeasurementName"
const val EXTRA_MEASUREMENT_ID = "extraMeasurementId"
const val EXTRA_CLINICAL_RESULT_ID = "extraResultId"
private const val GOOGLE_FIT_PERMISSIONS_REQUEST_CODE = 102
private const val REQUEST_CAMERA_UPLOAD = 413
private const val REQUEST_PLAY_GAME = 329
