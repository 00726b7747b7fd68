/*
 * Holds the intent and bundle key that carries a NavigationScreen name.
 */
@file:JvmName("AddTaskActivityKt")

package com.talveno.android.feature.health.schedule.addtask

const val ARG_NAVIGATION_SCREEN = "argNavigationScreen"
