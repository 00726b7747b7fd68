/*
 * Private request codes for measurement results, surveys and games, visible only inside this file.
 */
package com.talveno.android.feature.today.tasks.measurement

private const val REQUEST_MEASUREMENT_RESULT = 3810
private const val REQUEST_SURVEY = 1259
private const val REQUEST_PLAY_GAME = 1270
