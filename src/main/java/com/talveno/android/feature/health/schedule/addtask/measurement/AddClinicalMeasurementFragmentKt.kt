/*
 * Declares file-private string keys for measurement arguments and a numeric request code labelled
 * for Google Fit permissions.
 */
package com.talveno.android.feature.health.schedule.addtask.measurement

private const val ARG_CLINICAL_MEASUREMENT = "argClinicalMeasurement"
private const val ARG_EDIT_MEASUREMENT = "argEditMeasurement"
private const val ARG_USER_CLINICAL_MEASUREMENT = "argUserClinicalMeasurement"
private const val GOOGLE_FIT_PERMISSIONS_REQUEST_CODE = 310
