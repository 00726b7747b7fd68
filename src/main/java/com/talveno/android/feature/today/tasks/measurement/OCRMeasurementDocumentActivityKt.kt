/*
 * Intent extra keys for passing a date, a measurement value and a time.
 */
package com.talveno.android.feature.today.tasks.measurement

const val EXTRA_DATE_VALUE = "extraDateValue"
const val EXTRA_MEASUREMENT_VALUE = "extraMeasurementValue"
const val EXTRA_TIME_VALUE = "extraTimeValue"
