package com.talveno.android.feature.health.schedule.addtask.physio

/**
 * Bundle keys private to this file.
 */
private const val ARG_EX_NUMBER = "argExNumber"
private const val ARG_ACTION = "argAction"
