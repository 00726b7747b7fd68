package com.talveno.android.feature.health.hub.documentsubmission

/**
 * Argument key, internal so other classes in this module can read it.
 */
internal const val ARG_SHOULD_COMPLETE_PROFILE = "argShouldCompleteProfile"
private const val REQUEST_CAMERA_PERMISSION = 1234
