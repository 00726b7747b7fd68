/*
 * Lists four dialog styles; no behaviour is attached here.
 */
package com.talveno.android.feature.customviews

enum class DialogStyle {
    INFO, WARNING, PERMISSION, DANGER
}
