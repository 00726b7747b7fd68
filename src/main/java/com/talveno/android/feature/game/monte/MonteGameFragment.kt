package com.talveno.android.feature.game.monte

/**
 * File-private key; the other game fragments use the same literal.
 */
private const val ARG_RESULT_MODEL = "argResultModel"
