package com.talveno.android.feature.health.schedule.addtask.medication

/**
 * Bundle argument keys, private to this file.
 */
private const val ARG_MEDICATION_LIST = "argMedicationList"
private const val ARG_SEARCH_TERM = "argSearchTerm"
