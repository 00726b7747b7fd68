/*
 * Argument keys shared by newInstance when writing JSON models and by onCreate when reading them.
 */
@file:JvmName("AddPrescriptionDetailFragmentKt")

package com.talveno.android.feature.health.schedule.addtask.prescription

internal const val ARG_MEDICATION_MODEL = "argMedicationModel"

internal const val ARG_SCHEDULE_MODEL = "argScheduleModel"
