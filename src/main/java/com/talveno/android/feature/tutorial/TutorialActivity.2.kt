package com.talveno.android.feature.tutorial

/**
 * Kept private so it does not clash with the same-named constant in TutorialStepActivity.kt.
 */
private const val REQUEST_CODE_ADD_TASK = 100
