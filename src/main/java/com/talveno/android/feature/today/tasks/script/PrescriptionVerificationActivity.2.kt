package com.talveno.android.feature.today.tasks.script

private const val REQUEST_CAMERA_PERMISSION = 1234

private const val REQUEST_PLAY_GAME = 859

/**
 * Intent extra key for the script card model as JSON.
 */
const val ARG_SCRIPT = "argScript"
