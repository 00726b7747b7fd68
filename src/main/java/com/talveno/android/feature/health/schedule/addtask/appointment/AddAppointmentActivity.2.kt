package com.talveno.android.feature.health.schedule.addtask.appointment

/**
 * Request code for the calendar result; it must differ from other request codes this activity
 * handles.
 */
private const val REQUEST_ADD_CALENDAR = 850
