/*
 * Holds intent extra keys and a scheduling cap used by notification services.
 */
package com.talveno.android.feature.services

// ForeGroundService
const val SHOULD_START_FOREGROUND_SERVICE = "argForegroundService"
const val MAX_SCHEDULED_NOTIFICATIONS = 60
const val ARG_FROM_DATE = "argFromDate"
const val ARG_TO_DATE = "argToDate"
