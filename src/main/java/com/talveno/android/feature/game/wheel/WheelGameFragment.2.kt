package com.talveno.android.feature.game.wheel

/**
 * Key for the result model; writer and reader must use this same string.
 */
private const val ARG_RESULT_MODEL = "argResultModel"
