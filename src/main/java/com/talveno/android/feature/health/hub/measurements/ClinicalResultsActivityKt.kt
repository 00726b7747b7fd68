/*
 * Intent extra key from which ClinicalResultsActivity reads a JSON-encoded user measurement.
 */
package com.talveno.android.feature.health.hub.measurements

const val ARG_USER_MEASUREMENT = "argUserMeasurement"
