/*
 * Names three user actions as plain constants carrying no data.
 */
package com.talveno.android.viewmodels

enum class UserAction {
    OUTSTANDING_CONSENTS,
    SHOW_SPONSOR_POPUP,
    SHOW_STREAK
}
