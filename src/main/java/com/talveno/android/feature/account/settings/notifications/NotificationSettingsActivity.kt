package com.talveno.android.feature.account.settings.notifications

/**
 * These codes must differ so each activity result can be matched to its request.
 */
private const val REQUEST_BATTERY_OPTIMISATION = 129
private const val REQUEST_CODE_NOTIFICATION_DND = 130
