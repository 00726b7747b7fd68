/*
 * Request codes used when AddTasksFragment starts each add screen for a result; each code is
 * distinct, though onActivityResult does not compare them.
 */
@file:JvmName("AddTasksFragmentKt")

package com.talveno.android.feature.health.schedule.addtask

internal const val REQUEST_CODE_ADD_MEDICATION = 2175
internal const val REQUEST_CODE_ADD_APPOINTMENT = 2176
internal const val REQUEST_CODE_ADD_HEALTH_ACTION = 2177
internal const val REQUEST_CODE_ADD_MEASUREMENT = 2178
internal const val REQUEST_CODE_ADD_PHYSIO = 2179
internal const val REQUEST_CODE_ADD_PRESCRIPTION = 2190
internal const val REQUEST_CODE_ADD_ACTIVITY = 2192
