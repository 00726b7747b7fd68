package com.talveno.android.feature.game.mystery

/**
 * File-private key; WebGameFragment and MonteGameFragment use the same literal.
 */
private const val ARG_RESULT_MODEL = "argResultModel"
private const val MAX_GROW_ITERATIONS = 3
