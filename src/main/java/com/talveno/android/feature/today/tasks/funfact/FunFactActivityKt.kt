/*
 * Holds the intent extra key shared by FunFactCardFragment and FunFactActivity.
 */
@file:JvmName("FunFactActivityKt")

package com.talveno.android.feature.today.tasks.funfact

const val ARG_FUN_FACT = "argFunFact"
