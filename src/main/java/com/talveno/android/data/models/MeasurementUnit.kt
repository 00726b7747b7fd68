package com.talveno.android.data.models

data class MeasurementUnit(
    val measurementUnitId: String?,
    val code: String?
)
