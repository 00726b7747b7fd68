/*
 * Holds a public argument key and a private bar count at file level.
 */
@file:JvmName("MeasurementResultTaskDialogFragmentKt")

package com.talveno.android.feature.customviews

const val ARG_USER_MEASUREMENT = "argMeasurementName"

private const val NUMBER_OF_BARS = 5
