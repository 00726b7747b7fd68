package com.talveno.android.feature.health.hub.measurements

private const val MAX_MEASUREMENT_RESULTS = 10
private val ARG_CLINICAL_MEASUREMENT = "argClinicalMeasurement"
private val ARG_ADD_NEW_ONE = "argAddNewOne"
/**
 * The two codes must stay distinct so returned results can be told apart.
 */
private const val REQUEST_CODE_MEASUREMENT = 401
private const val REQUEST_CODE_SURVEY = 402
