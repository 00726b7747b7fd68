package com.talveno.android.feature.services

/**
 * The constant's name and its string value are spelled differently, so use the constant rather
 * than the literal.
 */
const val ARG_CAN_SKIP_FOREGROUND_NOTIFICAITON = "argCanSkipNotification"
