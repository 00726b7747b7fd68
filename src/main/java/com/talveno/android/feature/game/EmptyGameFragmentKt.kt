/*
 * Module-visible bundle key under which a ResultModel's JSON is passed.
 */
package com.talveno.android.feature.game

internal const val ARG_RESULT_MODEL = "argResultModel"
