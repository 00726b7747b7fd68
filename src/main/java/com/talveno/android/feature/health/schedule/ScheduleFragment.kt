package com.talveno.android.feature.health.schedule

private const val TUTORIAL_MODE = "tutorialMode"
/**
 * Request codes must differ so returned results can be told apart.
 */
private const val REQUEST_CODE_ADD_TASK = 2101
private const val REQUEST_CODE_EDIT_TASK = 2102
