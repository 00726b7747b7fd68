/*
 * Holds the intent extra key read by the measurement sync service.
 */
@file:JvmName("MeasurementSynchronizerServiceKt")

package com.talveno.android.feature.services

const val EXTRA_CLINICAL_RESULT_ID = "extraClinicalResultId"
