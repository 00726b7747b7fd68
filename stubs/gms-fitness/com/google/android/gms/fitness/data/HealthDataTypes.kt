// Stand-in for com.google.android.gms:play-services-fitness (not served): the health data types.
package com.google.android.gms.fitness.data

object HealthDataTypes {
    /**
     * The library type also has body position and measurement location fields, which getValue
     * rejects.
     */
    @JvmField val TYPE_BLOOD_PRESSURE = DataType("com.google.blood_pressure", false, "blood_pressure",
        HealthFields.FIELD_BLOOD_PRESSURE_SYSTOLIC, HealthFields.FIELD_BLOOD_PRESSURE_DIASTOLIC)
    @JvmField val TYPE_BLOOD_GLUCOSE = DataType("com.google.blood_glucose", false, "blood_glucose", HealthFields.FIELD_BLOOD_GLUCOSE_LEVEL)
    @JvmField val TYPE_BODY_TEMPERATURE = DataType("com.google.body.temperature", false, "body_temperature", HealthFields.FIELD_BODY_TEMPERATURE)
    @JvmField val TYPE_BASAL_BODY_TEMPERATURE = DataType("com.google.body.temperature.basal", false, "reproductive_health", HealthFields.FIELD_BODY_TEMPERATURE)
    @JvmField val TYPE_OXYGEN_SATURATION = DataType("com.google.oxygen_saturation", false, "oxygen_saturation", HealthFields.FIELD_OXYGEN_SATURATION)
}
