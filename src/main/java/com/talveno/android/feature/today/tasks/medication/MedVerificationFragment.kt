package com.talveno.android.feature.today.tasks.medication

/**
 * Bundle key for the task model. Arguments already written depend on this exact string.
 */
private const val ARG_TASK_MODEL = "argTimeItem"

private const val REQUEST_CAMERA_PERMISSION = 1234
private const val REQUEST_PLAY_GAME = 1300
