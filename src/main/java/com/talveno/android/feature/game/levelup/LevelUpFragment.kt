package com.talveno.android.feature.game.levelup

/**
 * Bundle key private to this file, so other files cannot read it.
 */
private const val ARG_USER_LEVEL_JSON = "argUserLevelJson"
