/*
 * Each ratio category carries a readable label in value.
 */
package com.talveno.android.utils

enum class ScreenRatio(val value: String) {
    WIDE_SCREEN("Wide Screen"),
    ULTRA_WIDE_SCREEN("Ultra Wide Screen"),
    UNKNOWN("Unknown")
}
