/*
 * File-private request codes that tell activity results apart; each value must stay distinct.
 */
package com.talveno.android.feature.today.tasks.misc

private const val REQUEST_WEB = 1262
private const val REQUEST_PLAY_GAME = 499
private const val REQUEST_POPUP_TASK = 501
private const val REQUEST_TUTORIAL_STEP_ADD_TASK = 502
private const val REQUEST_BATTERY_OPTIMISATION = 503
private const val REQUEST_TUTORIAL_STEP_SHOW_REWARDS = 504
