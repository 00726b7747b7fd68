/*
 * Declares a single file-private argument key string labelled for a measurement.
 */
package com.talveno.android.feature.health.schedule.addtask.measurement

private const val ARG_MEASUREMENT = "argMeasurement"
