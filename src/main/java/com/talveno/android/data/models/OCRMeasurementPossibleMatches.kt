/*
 * Holds candidate dates, times and decimal values offered for a measurement.
 */
package com.talveno.android.data.models

data class OCRMeasurementPossibleMatches(
    val dateOptions: List<String>,
    val timeOptions: List<String>,
    val decimalValueOptions: List<Float>
)
