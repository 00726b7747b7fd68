/*
 * Size categories, three plain and three tablet plus UNKNOWN, each carrying a readable label.
 */
package com.talveno.android.utils

enum class ScreenSize(val value: String) {
    SMALL("Small"),
    MEDIUM("Medium"),
    LARGE("Large"),
    TABLET_SMALL("Tablet Small"),
    TABLET_MEDIUM("Tablet Medium"),
    TABLET_LARGE("Tablet Large"),
    UNKNOWN("Unknown")
}
