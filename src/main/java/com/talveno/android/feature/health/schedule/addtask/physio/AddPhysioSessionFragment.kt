package com.talveno.android.feature.health.schedule.addtask.physio

/**
 * Bundle keys private to this file.
 */
private const val ARG_EDIT_PHYSIO = "argEditPhysio"
private const val ARG_SHOULD_SKIP_EDITING = "argShouldSkip"
